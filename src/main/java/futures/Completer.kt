/*
 * Completer owns a Guava SettableFuture and exposes only its read side as future; the first set or
 * setException wins, and later ones return false. CompletionCallback receives a completion cause,
 * which may be null.
 */
package futures

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

/** Completes [future]. */
class Completer {
    private val settable = SettableFuture.create<Any?>()
    val future: ListenableFuture<Any?> = settable

    fun set(value: Any?) = settable.set(value)

    fun setException(error: Throwable) = settable.setException(error)
}

fun interface CompletionCallback {
    fun onComplete(cause: Throwable?)
}
