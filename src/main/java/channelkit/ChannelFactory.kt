/*
 * Creates a kotlinx Channel of the given capacity; the optional handler receives elements that
 * were sent but never delivered, for example when the channel is cancelled.
 */
package channelkit

import kotlinx.coroutines.channels.Channel

object ChannelFactory {
    /** A channel of the given capacity; flags marks the arguments left at their defaults. */
    @JvmStatic
    fun create(capacity: Int, onUndelivered: ((Any?) -> Unit)?, flags: Int): Channel<Any?> =
        Channel(capacity, onUndeliveredElement = onUndelivered)
}
