/*
 * Holds what a sessions controller is built from and sends batches of Messages to the bound
 * sessions service. SendMessagesTask reads the holder's second slot again for each message. If the
 * service connects or disconnects partway through a batch, later messages follow the new state,
 * and messages sent while no Messenger is present go to the holder's queueMessage in their
 * original order.
 */
package sessions

import android.os.Message
import android.os.Messenger
import app.util.holder.ObjectHolder
import appcore.AppInstance
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import settings.SessionSettings

/** Binds the sessions service; provided by the caller. */
interface LifecycleBinder

class SessionsController(
    val app: AppInstance,
    val settings: SessionSettings,
    val context: CoroutineContext,
    val binder: LifecycleBinder,
)

/**
 * Sends the batch, in order, through the Messenger the holder keeps in second; while no service is
 * bound, each message is queued again on the holder.
 */
class SendMessagesTask(
    private val holder: ObjectHolder,
    private val messages: List<Message>,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A RemoteException from send ends the loop, leaving the rest of the batch unsent.
        for (message in messages) {
            val messenger = holder.second as Messenger?
            if (messenger != null) messenger.send(message) else holder.queueMessage(message)
        }
    }
}
