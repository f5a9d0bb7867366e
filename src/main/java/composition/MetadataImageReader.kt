/*
 * MetadataImageReader backs a ReaderProxy with an android ImageReader created at the given width,
 * height, format and image count. Its surface and close go straight to that ImageReader. Setting a
 * listener keeps it in listener and replaces any earlier one. captureCallback is the list that
 * CaptureCallbacks.attach appends progress callbacks to.
 */
package composition

import android.media.ImageReader
import android.view.Surface
import cameracore.ReaderProxy
import java.util.concurrent.Executor

enum class CompositionConfig { DEFAULT }

/** A reader over an android ImageReader; captureCallback lists the callbacks of its captures. */
class MetadataImageReader(width: Int, height: Int, format: Int, maxImages: Int) : ReaderProxy {
    private val reader = ImageReader.newInstance(width, height, format, maxImages)
    val captureCallback = ArrayList<Any>()
    var listener: Any? = null

    override fun getSurface(): Surface? = reader.surface

    override fun setOnImageAvailableListener(listener: Any, executor: Executor) {
        this.listener = listener
    }

    override fun close() = reader.close()
}
