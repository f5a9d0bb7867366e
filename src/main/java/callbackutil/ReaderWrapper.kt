/*
 * ReaderWrapper hands its surface, listener and close calls unchanged to the reader it wraps, so
 * it can be used wherever a ReaderProxy is expected. CaptureCallbacks appends a progress callback
 * to a capture callback list, such as the one a MetadataImageReader keeps, after any entries
 * already there.
 */
package callbackutil

import android.view.Surface
import cameracore.ReaderProxy
import java.util.concurrent.Executor

/** A reader that forwards every call to the reader it wraps. */
class ReaderWrapper(val kind: Int, private val reader: ReaderProxy) : ReaderProxy {
    override fun getSurface(): Surface? = reader.getSurface()

    override fun setOnImageAvailableListener(listener: Any, executor: Executor) =
        reader.setOnImageAvailableListener(listener, executor)

    override fun close() = reader.close()
}

object CaptureCallbacks {
    /** Adds the progress callback to the callbacks a reader's capture callback calls. */
    @JvmStatic
    fun attach(progress: Any, captureCallback: MutableList<Any>) {
        captureCallback.add(progress)
    }
}
