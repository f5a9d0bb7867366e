package synchronization

/** Guards critical sections; provided by the caller. */
interface SynchronizationGuard
