package components

import inject.ProviderHandler
import inject.ValueProvider
import plugin.firebase.StoreSettings

class MemoryComponents(val settings: StoreSettings)

class PersistentComponents(val settings: StoreSettings)

/**
 * Computes the provider's value once, then returns the same value.
 */
class LazyValue(private val provider: ValueProvider) : ValueProvider {
    /**
     * Kotlin's lazy is synchronized, so the provider runs once even across threads; if it throws,
     * the next get tries again.
     */
    private val value by lazy { provider.get() }

    override fun get(): Any? = value
}

/**
 * A provider whose delegate is handed in later, once.
 */
class DeferredProvider(@JvmField var handler: ProviderHandler?) {
    @JvmField
    var delegate: ValueProvider = EMPTY

    companion object {
        @JvmField
        val EMPTY = ValueProvider { null }
    }
}

/**
 * A set of values; providers wait in pending until values is resolved.
 */
class LazySetProvider {
    @JvmField
    var values: MutableSet<Any?>? = null

    @JvmField
    val pending: MutableSet<ValueProvider> = HashSet()
}
