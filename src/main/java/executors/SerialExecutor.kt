package executors

import java.util.concurrent.Executor

/** Runs the tasks given to [executor] one at a time. */
class SerialExecutor(val executor: Executor?)
