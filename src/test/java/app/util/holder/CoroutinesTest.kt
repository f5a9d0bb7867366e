/*
 * Tests data store start-up and an actor's completion through ObjectHolder. startUp builds a
 * holder from the store and its init tasks, and cached reads the store's cache as text. actor
 * builds a holder from a scope, a callback that records completion causes and a consumer; the
 * holder's third slot is the actor's channel.
 */
package app.util.holder

import datastore.DataStoreCore
import datastore.MessageConsumer
import futures.CompletionCallback
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import scopes.ContextScope

class CoroutinesTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val store by lazy { DataStoreCore(File(folder.root, "store")) }
    private val cached get() = store.cache.state!!.data?.let(::String)

    private fun startUp(vararg tasks: suspend (DataStoreCore) -> Unit) = ObjectHolder(store, tasks.toList())

    @Test
    fun initTasksRunOnceAndFillTheCache() {
        var runs = 0
        val holder = startUp({ runs++; it.file.writeText("init") })
        runBlocking {
            holder.runInitIfNeeded()
            store.file.writeText("later")
            // The second call neither reruns the task nor rereads the file, so the cache keeps
            // init, not later.
            holder.runInitIfNeeded()
        }
        assertEquals(1, runs)
        assertEquals("init", cached)
    }

    @Test(timeout = 10_000)
    fun startUpWithoutTasksAndAfterAFailure() {
        store.file.writeText("disk")
        // With no tasks, start-up only reads the file into the cache.
        runBlocking { startUp().runInitIfNeeded() }
        assertEquals("disk", cached)

        var attempts = 0
        val holder = startUp({ if (++attempts == 1) error("boom"); it.file.writeText("retried") })
        runBlocking {
            // The first run fails with boom; the second reruns the task and succeeds, so the
            // failure isn't remembered.
            assertEquals("boom", runCatching { holder.runInitIfNeeded() }.exceptionOrNull()?.message)
            holder.runInitIfNeeded()
        }
        assertEquals(2, attempts)
        assertEquals("retried", cached)
    }

    private val causes = mutableListOf<Throwable?>()
    private val consumer = object : MessageConsumer {}
    private fun actor(scope: ContextScope) = ObjectHolder(scope, CompletionCallback { causes += it }, consumer)
    private val ObjectHolder.channel get() = third as Channel<*>

    @Test
    fun cancellingTheScopeReportsTheCauseAndClosesTheChannel() {
        val job = Job()
        val holder = actor(ContextScope(job))
        val cause = CancellationException("stop")
        // Cancelling the scope's job reports that same cause before cancel returns and closes the
        // channel, so the asserts need no waiting.
        job.cancel(cause)
        assertEquals(listOf(cause), causes)
        assertTrue(holder.channel.isClosedForSend)
    }

    @Test
    fun actorOnCompletedJobAndOnScopeWithoutJob() {
        val job = Job()
        val holder = actor(ContextScope(job))
        // Normal completion reports a null cause and also closes the channel.
        job.complete()
        assertEquals(listOf(null), causes)
        assertTrue(holder.channel.isClosedForSend)

        // A scope without a Job gives the actor nothing to complete on, so its channel stays open
        // and no cause is recorded.
        assertFalse(actor(ContextScope(Dispatchers.Unconfined)).channel.isClosedForSend)
        assertEquals(1, causes.size)
    }
}
