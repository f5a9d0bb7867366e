/*
 * Holds a capture node's input: its size, its formats, whether the camera is virtual, an optional
 * reader provider, and the request and error edges, plus surfaces that are set later. ReaderCloser
 * closes a SafeReaderProxy when run, and that close reaches the reader only once, so running it
 * again changes nothing. Three small classes pair a kind with a holder.
 */
package pipeline

import android.util.Size
import androidx.camera.core.ImageReaderProxyProvider
import app.util.holder.ObjectHolder
import cameracore.FixedSurface
import cameracore.SafeReaderProxy
import edges.Edge

/** The input of a capture node: its surfaces and what they were made for. */
class CaptureInput(
    val size: Size,
    val inputFormat: Int,
    val outputFormats: List<Int>?,
    val virtualCamera: Boolean,
    val provider: ImageReaderProxyProvider?,
    val requestEdge: Edge,
    val errorEdge: Edge,
) {
    var surface: FixedSurface? = null
    var secondarySurface: FixedSurface? = null
    var postviewSurface: FixedSurface? = null
}

/** Closes the reader, if any. */
class ReaderCloser(private val reader: SafeReaderProxy?, val kind: Int) : Runnable {
    override fun run() {
        reader?.close()
    }
}

class ProgressCallback(val kind: Int, val node: ObjectHolder)

class RequestConsumer(val kind: Int, val node: ObjectHolder)

class ErrorConsumer(val kind: Int, val node: ObjectHolder)
