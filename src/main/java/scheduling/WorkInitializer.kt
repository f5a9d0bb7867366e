/*
 * Holds what work initialization needs: an executor, an event store, a scheduler and a
 * synchronization guard, all handed in and kept unchanged.
 */
package scheduling

import java.util.concurrent.Executor
import persistence.EventStore
import synchronization.SynchronizationGuard

/** Schedules work; provided by the caller. */
interface WorkScheduler

class WorkInitializer(
    val executor: Executor,
    val store: EventStore,
    val scheduler: WorkScheduler,
    val guard: SynchronizationGuard,
)
