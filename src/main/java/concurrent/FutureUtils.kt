/*
 * Wraps a Guava future so that cancelling the returned future doesn't cancel the original; its
 * result or failure still passes through.
 */
package concurrent

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

object FutureUtils {
    @JvmStatic
    fun <T> nonCancellationPropagating(future: ListenableFuture<T>): ListenableFuture<T> =
        Futures.nonCancellationPropagating(future)
}
