package executors

import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Executor

/** Runs the tasks given to [executor] one at a time. */
class SerialExecutor(val executor: Executor?) : Executor by MoreExecutors.newSequentialExecutor(executor!!)
