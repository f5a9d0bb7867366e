/*
 * ProviderFactory narrows a javax.inject Provider to a typed get; InstanceFactory just holds one
 * instance.
 */
package factories

import javax.inject.Provider

interface ProviderFactory<T> : Provider<T> {
    override fun get(): T
}

class InstanceFactory<T>(val instance: T)
