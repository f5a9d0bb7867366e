/*
 * A CoroutineScope over a fixed context; the context is returned as given, whether or not it
 * carries a Job.
 */
package scopes

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class ContextScope(val context: CoroutineContext) : CoroutineScope {
    override val coroutineContext get() = context
}
