/*
 * Holds the core camera types the capture pipeline uses: a registry that looks cameras up by id,
 * the option bundle a use case's config is read from, a quirk lookup by class, and the reader and
 * surface wrappers that the pipeline closes on release. Closing a FixedSurface completes its
 * termination future, which tells anyone waiting that the surface has ended.
 */
package cameracore

import android.graphics.ImageFormat
import android.util.Size
import android.view.Surface
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** A camera device; the caller hands it in. */
interface InternalCamera {
    fun cameraInfo(): Any
}

/** Holds the cameras by id. */
class CameraRegistry(private val cameras: Map<String, InternalCamera>) {
    /**
     * An unknown id throws an IllegalArgumentException that names the id; null is never returned.
     */
    fun getCamera(cameraId: String): InternalCamera =
        cameras[cameraId] ?: throw IllegalArgumentException("No camera with id $cameraId")
}

enum class CameraSetups { DEFAULT }

class AdaptedCameraInfo(val cameraInfo: Any, val setup: CameraSetups)

/** Builds the use-case configs; handed in by the caller. */
interface UseCaseConfigSource

class OperationCanceledError(message: String) : Exception(message)

enum class OptionPriority { REQUIRED }

/** The options of a use case, by key. */
class CaptureConfigBundle(private val options: Map<String, Any?>) {
    /**
     * The check uses containsKey, so a key stored with a null value returns null, not the default;
     * only an absent key yields the default.
     */
    fun retrieveOption(key: String, defaultValue: Any?): Any? =
        if (options.containsKey(key)) options[key] else defaultValue

    /**
     * Defaults to ImageFormat.JPEG when no input format is set; a non-Int value under the key
     * throws ClassCastException.
     */
    fun inputFormat(): Int = retrieveOption(INPUT_FORMAT, ImageFormat.JPEG) as Int

    companion object {
        const val INPUT_FORMAT = "capture.inputFormat"
        const val BUFFER_FORMAT = "capture.bufferFormat"
        const val READER_PROXY_PROVIDER = "capture.readerProxyProvider"
    }
}

object CaptureOptionKeys {
    const val RAW_JPEG_FORMAT = "capture.rawJpegFormat"
    const val OUTPUT_FORMAT = "capture.outputFormat"
}

object UseCaseOptionKeys {
    const val CAPTURE_OPTION_UNPACKER = "useCase.captureOptionUnpacker"
}

/** The quirks that apply to a device. */
class QuirkSet(private val quirks: List<Any>) {
    /**
     * Returns the first quirk that is an instance of the class, so an instance of a subclass also
     * matches.
     */
    fun get(quirkClass: Class<*>): Any? = quirks.firstOrNull { quirkClass.isInstance(it) }

    fun contains(quirkClass: Class<*>) = get(quirkClass) != null
}

/** A source of images with the surface a camera draws into. */
interface ReaderProxy {
    fun getSurface(): Surface?
    fun setOnImageAvailableListener(listener: Any, executor: Executor)
    fun close()
}

/**
 * Without a reader, the capture builder that an option unpacker fills; with one, a wrapper that
 * closes that reader once.
 */
class SafeReaderProxy(val reader: ReaderProxy? = null) {
    val options = HashMap<String, Any?>()
    private val closed = AtomicBoolean()

    /**
     * Returns a copy, so later changes to the options don't alter a map that was already built.
     */
    fun build(): Map<String, Any?> = HashMap(options)

    fun close() {
        // compareAndSet lets only the first close reach the reader, even across threads; with no
        // reader it only flips the flag.
        if (closed.compareAndSet(false, true)) reader?.close()
    }
}

/** A surface of a fixed size and format; closing it completes its termination future. */
class FixedSurface(val surface: Surface?, val size: Size, val format: Int) {
    private val termination = SettableFuture.create<Void?>()
    val terminationFuture: ListenableFuture<Void?> = termination

    fun close() {
        // Setting a future that is already done has no effect, so a second close changes nothing.
        termination.set(null)
    }
}
