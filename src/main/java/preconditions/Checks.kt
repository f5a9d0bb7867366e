/*
 * Throws IllegalArgumentException or IllegalStateException with the given message when the
 * condition is false; the message comes first and the condition second.
 */
package preconditions

object Checks {
    @JvmStatic
    fun checkArgument(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun checkState(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}
