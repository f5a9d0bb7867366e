/*
 * Provides static helpers for the camera code: an executor backed by the coroutine IO dispatcher,
 * a direct executor, a factory that makes MetadataImageReader readers, and a check that throws
 * IllegalStateException unless it runs on the main looper's thread.
 */
package helpers

import android.os.Looper
import cameracore.ReaderProxy
import com.google.common.util.concurrent.MoreExecutors
import composition.MetadataImageReader
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

object CameraExecutors {
    @JvmStatic
    fun ioExecutor(): Executor = Dispatchers.IO.asExecutor()

    /** Runs each task in the calling thread. */
    @JvmStatic
    fun directExecutor(): Executor = MoreExecutors.directExecutor()
}

object ReaderFactory {
    @JvmStatic
    fun createReader(width: Int, height: Int, format: Int, maxImages: Int): ReaderProxy =
        MetadataImageReader(width, height, format, maxImages)
}

object ThreadChecks {
    @JvmStatic
    fun checkMainThread() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
}
