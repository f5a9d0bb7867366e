package taskqueues

/** The token of a background task queue, made by the messenger. */
interface TaskQueueHandle
