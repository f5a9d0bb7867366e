package persistence

/** Stores events; provided by the caller. */
interface EventStore
