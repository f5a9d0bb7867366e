/*
 * Tests four session-related shapes of ObjectHolder. The first is a queue that buffers message
 * codes until a service connects. The others are a lookup for the latest message of a kind,
 * factories that assemble a sessions controller or a work initializer from providers, and cached
 * permission checks. connectAndSend gives the holder's LifecycleConnection a Messenger that
 * records each what on the main looper, then sends a code and idles the looper so delivery
 * finishes before the asserts.
 */
package app.util.holder

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.util.Log
import appcore.AppInstance
import factories.InstanceFactory
import binder.LifecycleConnection
import java.util.concurrent.Executor
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import persistence.EventStore
import scheduling.WorkInitializer
import scheduling.WorkScheduler
import sessions.LifecycleBinder
import sessions.SessionsController
import settings.SessionSettings
import synchronization.SynchronizationGuard

@RunWith(RobolectricTestRunner::class)
class SessionsTest {
    private val received = mutableListOf<Int>()
    /**
     * Dispatchers.Unconfined starts coroutines in the calling thread, so the holder's work runs
     * inside each test call.
     */
    private val holder = ObjectHolder(Dispatchers.Unconfined)

    private fun connectAndSend(code: Int) {
        (holder.fourth as LifecycleConnection).onServiceConnected(
            null, Messenger(Handler(Looper.getMainLooper()) { received += it.what; true }).binder
        )
        holder.sendMessageCode(code)
        // Robolectric keeps posted messages queued until the looper is idled.
        ShadowLooper.idleMainLooper()
    }

    /**
     * The when time is what latestMessageWithWhat compares.
     */
    private fun message(what: Int, time: Long = 0) = Message.obtain(null, what).apply { `when` = time }

    @Test
    fun messagesSentBeforeConnectingReachTheServiceInOrder() {
        // getInstance is expected to return one shared instance of kind 0.
        assertSame(ObjectHolder.getInstance(), ObjectHolder.getInstance())
        assertEquals(0, ObjectHolder.getInstance().kind)
        holder.queueMessage(message(1))
        holder.sendMessageCode(2)
        connectAndSend(3)
        // Queued messages and codes sent before connecting arrive in order, ahead of the code sent
        // after connecting.
        assertEquals(listOf(1, 2, 3), received)
    }

    @Test
    fun queueDropsThe21stMessage() {
        (0..20).forEach { holder.queueMessage(message(it)) }
        connectAndSend(99)
        assertEquals((0..19) + 99, received)
    }

    @Test
    fun latestMessageWithWhat() {
        val latest = message(1, 9)
        val messages = arrayListOf(message(1, 5), latest, message(2, 20))
        // Of the two what-1 messages, at times 5 and 9, the one at 9 wins; no what-3 message gives
        // null.
        assertSame(latest, ObjectHolder.latestMessageWithWhat(holder, messages, 1))
        assertNull(ObjectHolder.latestMessageWithWhat(holder, messages, 3))
    }

    @Test
    fun factoryBuildsBothKindsAndAsksTheLazyProviderOnce() {
        val app = object : AppInstance {}
        val settings = object : SessionSettings {}
        val binder = object : LifecycleBinder {}
        val controller = ObjectHolder(
            InstanceFactory(app), Provider { settings }, Provider { Dispatchers.Unconfined }, Provider { binder }, 9
        ).get() as SessionsController
        assertSame(app, controller.app)
        assertSame(settings, controller.settings)
        assertSame(binder, controller.binder)

        var schedulerAsks = 0
        val factory = ObjectHolder(
            Provider { Executor {} }, Provider { object : EventStore {} },
            LazyProvider(Provider { schedulerAsks++; object : WorkScheduler {} }),
            Provider { object : SynchronizationGuard {} }, 3
        )
        val first = factory.get() as WorkInitializer
        val second = factory.get() as WorkInitializer
        // The store provider is asked on every get, so each initializer gets a new store. The lazy
        // scheduler is asked once and then shared.
        assertNotSame(first.store, second.store)
        assertSame(first.scheduler, second.scheduler)
        assertEquals(1, schedulerAsks)
    }

    @Test
    fun permissionChecksAreCachedAndDenialsLogged() {
        val app = RuntimeEnvironment.getApplication()
        val network = "android.permission.ACCESS_NETWORK_STATE"
        val wakeLock = "android.permission.WAKE_LOCK"
        // Lets Robolectric record debug logs under that tag, so the denial log can be counted.
        ShadowLog.setLoggable("FirebaseMessaging", Log.DEBUG)
        shadowOf(app).grantPermissions(wakeLock)
        val holder = ObjectHolder(0)
        assertFalse(holder.hasNetworkStatePermission(app))
        assertTrue(holder.hasWakeLockPermission(app))
        // Only the denied network check logs; the granted wake lock does not.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseMessaging").size)
        shadowOf(app).grantPermissions(network)
        shadowOf(app).denyPermissions(wakeLock)
        // Results stay as first computed after the grants change, showing each check is cached per
        // holder.
        assertFalse(holder.hasNetworkStatePermission(app))
        assertTrue(holder.hasWakeLockPermission(app))
    }
}
