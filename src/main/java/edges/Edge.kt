/*
 * A single mutable listener slot, null until assigned; assigning again replaces the previous
 * listener.
 */
package edges

/** A connection in the capture pipeline; what is sent on it goes to [listener]. */
class Edge {
    var listener: Any? = null
}
