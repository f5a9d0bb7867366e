/*
 * Asks the wrapped Provider at most once; Kotlin's default lazy is synchronized, so concurrent
 * first callers share one value, null included.
 */
package app.util.holder

import javax.inject.Provider

/** Asks [provider] once, on the first get, and then returns the same object. */
class LazyProvider(private val provider: Provider<*>) : Provider<Any?> {
    private val value by lazy { provider.get() }

    override fun get(): Any? = value
}
