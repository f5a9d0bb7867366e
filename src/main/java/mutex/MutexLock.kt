/*
 * Names kotlinx's coroutine Mutex; each create call returns a new unlocked one.
 */
package mutex

import kotlinx.coroutines.sync.Mutex

typealias MutexLock = Mutex

object MutexFactory {
    @JvmStatic
    fun create(): MutexLock = Mutex()
}
