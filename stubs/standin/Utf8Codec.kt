// Stand-in for the Flutter engine's string codec (the engine is a host, not rebuilt): strings as UTF-8.
package standin

import java.nio.ByteBuffer
import messaging.MessageEncoder

object Utf8Codec : MessageEncoder {
    /**
     * Wraps the bytes in a heap buffer, whereas Flutter's StringCodec allocates a direct buffer.
     */
    override fun encode(value: Any?): ByteBuffer? = (value as String?)?.let { ByteBuffer.wrap(it.toByteArray()) }

    override fun decode(message: ByteBuffer?): Any? =
        message?.let { String(ByteArray(it.remaining()).also { bytes -> it.duplicate().get(bytes) }) }
}
