/*
 * Reports an error value with an optional description; either may be null.
 */
package results

interface OperationCallback {
    fun setError(error: Any?, description: String?)
}
