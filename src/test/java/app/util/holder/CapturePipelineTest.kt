/*
 * Robolectric tests of building a capture pipeline through ObjectHolder from a
 * CaptureConfigBundle, a size, camera characteristics and a virtual-camera flag. The unpacker
 * records the config it receives; the holder keeps the config in its first slot and the built
 * CaptureInput in its fourth. The tests check the primary surface and reader, that release closes
 * the reader and ends surfaces, the error for a missing unpacker, and which output formats and
 * secondary surfaces are chosen.
 */
package app.util.holder

import android.graphics.SurfaceTexture
import android.util.Size
import android.view.Surface
import androidx.camera.core.ImageReaderProxyProvider
import camera2impl.CaptureOptionUnpacker
import cameracore.*
import java.util.concurrent.Executor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowCameraCharacteristics
import pipeline.CaptureInput

@RunWith(RobolectricTestRunner::class)
class CapturePipelineTest {
    private val size = Size(640, 480)
    private val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
    private var unpacked: Any? = null
    private val unpacker = object : CaptureOptionUnpacker {
        override fun unpack(config: CaptureConfigBundle, builder: SafeReaderProxy) { unpacked = config }
    }

    /**
     * The unpacker entry is listed first, so a later option with the same key would replace it.
     */
    private fun pipeline(vararg options: Pair<String, Any>, virtualCamera: Boolean = false) = ObjectHolder(
        CaptureConfigBundle(mapOf(UseCaseOptionKeys.CAPTURE_OPTION_UNPACKER to unpacker, *options)),
        size, characteristics, virtualCamera,
    )

    private val ObjectHolder.input get() = fourth as CaptureInput

    /**
     * Acts as both provider and reader: newInstance returns the fake itself after asserting the
     * requested width, height, format, image count and usage, so the pipeline's surface is this
     * fake's output.
     */
    private class FakeProviderReader : ImageReaderProxyProvider, ReaderProxy {
        val output = Surface(SurfaceTexture(0))
        var listener: Any? = null
        var closed = false
        override fun newInstance(width: Int, height: Int, format: Int, maxImages: Int, usage: Long) =
            this.also { assertEquals("640 480 35 4 0", "$width $height $format $maxImages $usage") }
        override fun getSurface() = output
        override fun setOnImageAvailableListener(listener: Any, executor: Executor) { this.listener = listener }
        override fun close() { closed = true }
    }

    // Robolectric's ImageReader.close() is not observable.
    @Test
    fun buildsPipelineAndReleaseClosesItsReader() {
        val reader = FakeProviderReader()
        val holder = pipeline(CaptureConfigBundle.READER_PROXY_PROVIDER to reader, CaptureConfigBundle.INPUT_FORMAT to 35)
        // assertSame shows the unpacker got the very config object the holder keeps in first.
        assertSame(holder.first, unpacked)
        val surface = holder.input.surface!!
        assertEquals(listOf(reader.output, size, 35), listOf(surface.surface, surface.size, surface.format))
        assertNotNull(reader.listener)
        assertFalse(reader.closed)
        holder.release()
        assertTrue(reader.closed)
    }

    @Test
    fun missingUnpackerThrowsNamingTheTarget() {
        val config = CaptureConfigBundle(mapOf(adapter.TargetOptions.TARGET_NAME to "Still"))
        // The config has a target name but no unpacker, so the constructor throws, and the message
        // quotes that target name.
        val error = assertThrows(IllegalStateException::class.java) { ObjectHolder(config, size, characteristics, false) }
        assertEquals("Implementation is missing option unpacker for Still", error.message)
    }

    @Test
    fun outputFormatsAndMetadataReaders() {
        // A raw JPEG format option gives two output formats and a secondary surface, whose
        // termination future is done after release; a virtual camera gets no secondary surface.
        val twoFormats = pipeline(CaptureOptionKeys.RAW_JPEG_FORMAT to 1)
        assertEquals(listOf(32, 256), twoFormats.input.outputFormats)
        val secondary = twoFormats.input.secondarySurface!!
        twoFormats.release()
        assertTrue(secondary.terminationFuture.isDone)
        assertNull(pipeline(CaptureOptionKeys.RAW_JPEG_FORMAT to 1, virtualCamera = true).input.secondarySurface)
        // With a buffer format of 35, the outputs are that single format, even though an output
        // format of 32 is also set.
        assertEquals(listOf(35), pipeline(CaptureConfigBundle.BUFFER_FORMAT to 35, CaptureOptionKeys.OUTPUT_FORMAT to 32).input.outputFormats)
        // Without a buffer format, a single output-format option maps 4101 to 4101, 32 to 32 and
        // 35 to 256.
        assertEquals(listOf(listOf(4101), listOf(32), listOf(256)), listOf(4101, 32, 35).map { pipeline(CaptureOptionKeys.OUTPUT_FORMAT to it).input.outputFormats })
    }
}
