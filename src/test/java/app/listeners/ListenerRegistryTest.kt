/*
 * Tests ListenerRegistry, a ViewModel taken from a ViewModelStore that keeps ListenerHolder
 * entries by index. Calling store.clear() runs the ViewModel's onCleared, which is where the
 * registry unregisters its holders and resets their sources.
 */
package app.listeners

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sources.DataSource

@RunWith(RobolectricTestRunner::class)
class ListenerRegistryTest {
    private val store = ViewModelStore()
    /**
     * Obtained through the provider with the ListenerRegistry.defaults factory, so clearing the
     * store reaches this registry.
     */
    private val registry = ViewModelProvider(store, ListenerRegistry.defaults)[ListenerRegistry::class.java]

    /**
     * Links the source back to its holder; the clear path checks this link.
     */
    private fun holder(source: DataSource) = ListenerHolder(source).also { source.listener = it }

    @Test
    fun addEntryKeepsOneHolder() {
        registry.addEntry(holder(DataSource()))
        val second = holder(DataSource())
        registry.addEntry(second)
        // The second holder replaces the first: there is still one entry, under key 0.
        assertEquals(1, registry.entries.size)
        assertEquals(0, registry.entries.keys[0])
        assertSame(second, registry.entries.values[0])
    }

    @Test
    fun clearUnregistersAndResets() {
        var cancelled = false
        val source = object : DataSource() {
            override fun cancel() {
                cancelled = true
            }
        }
        val holder = holder(source).apply { observer = ListenerObserver() }
        source.started = true
        registry.addEntry(holder)
        store.clear()
        // Clearing must cancel the source and mark it reset.
        assertTrue(cancelled && source.reset)
        assertFalse(source.started)
        assertNull(source.listener)
        assertNull(holder.observer)
        assertEquals(0, registry.entries.size)
    }

    @Test
    fun otherListenerThrows() {
        // The source's listener is some other object than its holder, so clearing throws
        // IllegalArgumentException.
        registry.addEntry(ListenerHolder(DataSource().apply { listener = Any() }))
        assertThrows(IllegalArgumentException::class.java) { store.clear() }
    }
}
