/*
 * Adapts between typed messages and the engine's binary messenger. HandlerAdapter decodes each
 * incoming ByteBuffer with the codec in the holder's third slot, calls the typed handler and
 * encodes its reply. ReplyAdapter decodes a binary reply for a typed callback. The codec is looked
 * up on every call, so it must be in the holder before the first message arrives.
 */
package messaging

import app.util.holder.ObjectHolder
import java.nio.ByteBuffer
import taskqueues.TaskQueueHandle

/** The engine's binary messenger, handed in by the host. */
interface OnLinksInboxStatusListener {
    fun send(channel: String, message: ByteBuffer?, callback: ReplyAdapter?)
    fun setMessageHandler(channel: String, handler: HandlerAdapter?)
    fun setQueuedMessageHandler(channel: String, handler: HandlerAdapter?, taskQueue: TaskQueueHandle)
}

/** Turns values into binary messages and back. */
interface MessageEncoder {
    fun encode(value: Any?): ByteBuffer?
    fun decode(message: ByteBuffer?): Any?
}

fun interface ReplyCallback {
    fun reply(value: Any?)
}

fun interface MessageHandlerCallback {
    fun onMessage(message: Any?, reply: ReplyCallback)
}

/**
 * A holder whose third slot doesn't hold a MessageEncoder makes this cast throw.
 */
private fun codec(holder: ObjectHolder) = holder.third as MessageEncoder

/** Decodes an incoming binary message with the holder's codec and encodes the handler's reply. */
class HandlerAdapter(val kind: Int, private val holder: ObjectHolder, private val handler: MessageHandlerCallback) {
    fun onMessage(message: ByteBuffer?, reply: ReplyAdapter?) {
        // When the messenger gives no reply object, the handler still runs and its reply is
        // dropped.
        handler.onMessage(codec(holder).decode(message)) { reply?.reply(codec(holder).encode(it)) }
    }
}

/** Decodes a binary reply with the holder's codec and hands it to the callback. */
class ReplyAdapter(val kind: Int, private val holder: ObjectHolder, private val callback: ReplyCallback) {
    fun reply(reply: ByteBuffer?) = callback.reply(codec(holder).decode(reply))
}
