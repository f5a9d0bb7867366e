/*
 * Implements a file-backed data store: Coordinator serializes work on the file, and Cache keeps
 * the last DataState read. InitTasksBlock runs the init tasks kept in a holder and then reads the
 * file. CompletionBlock reports an actor's end and closes its channel.
 */
package datastore

import app.util.holder.ObjectHolder
import futures.CompletionCallback
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** What was read from a store's file: its bytes, or null when there is no file. */
class DataState(val data: ByteArray?)

/** A data store over one file. */
class DataStoreCore(val file: File) {
    private val coordinator = Coordinator()
    val cache = Cache()

    fun coordinator() = coordinator

    /** Serializes the work on the file. */
    class Coordinator {
        private val mutex = Mutex()

        /**
         * kotlinx Mutex isn't reentrant, so a block that calls lock again on the same coordinator
         * suspends forever.
         */
        suspend fun <T> lock(block: suspend () -> T): T = mutex.withLock { block() }
    }

    /** The last state read. */
    class Cache {
        @Volatile
        var state: DataState? = null
            private set

        fun update(state: DataState) {
            this.state = state
        }
    }

    companion object {
        /** Reads the file; every caller passes requireLock = false (it holds the lock, or needs none). */
        @JvmStatic
        fun readState(store: DataStoreCore, requireLock: Boolean) =
            DataState(if (store.file.exists()) store.file.readBytes() else null)
    }
}

/**
 * Runs each init task of the holder (a `suspend (DataStoreCore) -> Unit`) once, then reads the
 * state. The caller holds the store's coordinator lock.
 */
class InitTasksBlock(
    private val store: DataStoreCore,
    private val holder: ObjectHolder,
    continuation: Continuation<*>?,
) : suspend () -> DataState {
    override suspend fun invoke(): DataState {
        @Suppress("UNCHECKED_CAST")
        (holder.third as List<suspend (DataStoreCore) -> Unit>?)?.forEach { it(store) }
        holder.third = null
        return DataStoreCore.readState(store, false)
    }
}

/** Handles the messages of an actor; handed in by the caller. */
interface MessageConsumer

/** Run when an actor's scope completes: hands the cause on and closes the actor's channel. */
class CompletionBlock(private val onComplete: CompletionCallback, private val holder: ObjectHolder) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // The callback runs before the channel closes. A non-null cause closes the channel with
        // that cause, so later receives rethrow it; a null cause closes it normally.
        onComplete.onComplete(cause)
        (holder.third as Channel<*>).close(cause)
    }
}
