package coroutinecontext

import kotlin.coroutines.CoroutineContext

/** The coroutine context of a dispatcher that work runs on. */
typealias ExecutionContext = CoroutineContext
