/*
 * Tracks a bound service's Messenger in a holder's second slot. Connecting stores a new Messenger
 * over the binder and disconnecting clears the slot, so code reading that slot only finds a
 * Messenger while the service is bound.
 */
package binder

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Messenger
import app.util.holder.ObjectHolder

/** Keeps the bound service's Messenger in the holder's second while the service is connected. */
class LifecycleConnection(val kind: Int, private val holder: ObjectHolder) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        holder.second = Messenger(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        holder.second = null
    }
}
