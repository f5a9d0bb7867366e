// Stand-in for the Flutter engine's binary messenger (the engine is a host, not rebuilt): a message
// sent on a channel goes to the handler set on that channel, on the calling thread or, for a queued
// handler, on its task queue; the handler's reply goes back to the sender.
package standin

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import messaging.HandlerAdapter
import messaging.OnLinksInboxStatusListener
import messaging.ReplyAdapter
import taskqueues.TaskQueueHandle

class StandInMessenger : OnLinksInboxStatusListener {
    private class TaskQueue(val executor: Executor) : TaskQueueHandle

    private val handlers = ConcurrentHashMap<String, Pair<HandlerAdapter, Executor>>()

    fun makeBackgroundTaskQueue(): TaskQueueHandle = TaskQueue(Executors.newSingleThreadExecutor())

    /**
     * Sends to a handler set on this same messenger, unlike Flutter's BinaryMessenger, whose send
     * goes to Dart and whose handlers take Dart's messages.
     */
    override fun send(channel: String, message: ByteBuffer?, callback: ReplyAdapter?) {
        val (handler, executor) = handlers[channel] ?: return run { callback?.reply(null) }
        executor.execute { handler.onMessage(message, callback) }
    }

    /**
     * Runs the handler on the sending thread, whereas Flutter runs plain handlers on the platform
     * main thread.
     */
    override fun setMessageHandler(channel: String, handler: HandlerAdapter?) = register(channel, handler, Runnable::run)

    override fun setQueuedMessageHandler(channel: String, handler: HandlerAdapter?, taskQueue: TaskQueueHandle) =
        register(channel, handler, (taskQueue as TaskQueue).executor)

    private fun register(channel: String, handler: HandlerAdapter?, executor: Executor) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = Pair(handler, executor)
    }
}
