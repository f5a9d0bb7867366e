/*
 * Implements a minimal job whose state field moves once from IncompleteState to a final value,
 * updated without locks through a field updater. DeferredCompletion completes it by
 * compare-and-set, so exactly one of several racing completers wins. Scopes and JobKeys expose
 * creating a kotlinx scope, launching in it and the Job context key as static calls.
 */
package coroutines

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The state of a job that has not completed yet. */
class IncompleteState(val isActive: Boolean)

/** A small job: its state is an [IncompleteState] until it completes, then its value. */
open class JobCore(active: Boolean) {
    @Volatile
    @JvmField
    var state: Any? = IncompleteState(active)

    var parent: Job? = null
        private set

    fun initParentJob(parent: Job?) {
        this.parent = parent
    }

    companion object {
        @JvmField
        val STATE: AtomicReferenceFieldUpdater<JobCore, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(JobCore::class.java, Any::class.java, "state")
    }
}

class DeferredCompletion(active: Boolean) : JobCore(active) {
    /** Completes with [value]; false when already completed. */
    fun complete(value: Any?): Boolean {
        val current = state
        // Two callers racing with values 1 and 2 can both read the initial state, but only the
        // first compareAndSet swaps it; the other returns false.
        return current is IncompleteState && STATE.compareAndSet(this, current, value)
    }
}

typealias JobHandle = Job

object JobKeys {
    @JvmField
    val JOB: CoroutineContext.Key<Job> = Job
}

object Scopes {
    @JvmStatic
    fun scopeOf(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    @JvmStatic
    fun launch(scope: CoroutineScope, block: suspend (CoroutineScope) -> Unit): Job = scope.launch(block = block)
}
