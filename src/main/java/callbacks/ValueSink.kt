/*
 * A single callback that receives one result value, which may be null.
 */
package callbacks

interface ValueSink {
    fun setResult(value: Any?)
}
