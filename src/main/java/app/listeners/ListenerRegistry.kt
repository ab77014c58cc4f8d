/*
 * Holds ListenerHolder entries in an int-keyed sorted array and tears them all down when the
 * ViewModel is cleared. The constructor sizes the parallel keys and values arrays. addEntry
 * inserts or replaces through a binary search on key 0. onCleared walks the same arrays,
 * unregisters each holder from its DataSource, then empties the store.
 */
package app.listeners

import androidx.lifecycle.ViewModel
import arrays.ArrayCopy
import defaults.RegistryDefaults
import search.IntSearch
import sources.DataSource
import store.IntKeyedArray
import store.Sentinels
import java.util.Arrays

open class ListenerRegistry : ViewModel() {
    companion object {
        @JvmField
        val defaults = RegistryDefaults()
    }

    @JvmField
    val entries: IntKeyedArray
    @JvmField
    var cleared: Boolean

    init {
        val array = IntKeyedArray()
        // initial capacity: the smallest (2^n - 12)-byte block that holds 40 bytes
        var shift = 4
        var bytes = 40
        while (true) {
            bytes = 40
            if (shift >= 32) {
                break
            }
            bytes = (1 shl shift) - 12
            if (40 <= bytes) {
                break
            }
            shift++
        }
        // Worked through: shift 4 gives 4, shift 5 gives 20, and shift 6 gives 52, the first that
        // reaches 40, so capacity is 52 / 4 = 13 slots; if shift reached 32 first, bytes would
        // stay 40 and capacity would be 10.
        val capacity = bytes / 4
        array.keys = IntArray(capacity)
        array.values = arrayOfNulls<Any>(capacity)
        entries = array
        cleared = false
    }

    /**
     * For each holder, the source is cancelled and marked abandoned and the observer is detached
     * before the source's listener is checked to be this very holder; a missing or different
     * listener throws and ends the loop, leaving later holders and the values array untouched.
     */
    public final override fun onCleared() {
        val array = entries
        val count = array.size
        for (index in 0 until count) {
            val holder = array.values[index] as ListenerHolder
            val source: DataSource = holder.source
            source.cancel()
            source.abandoned = true
            val observer: ListenerObserver? = holder.observer
            if (observer != null) {
                holder.removeObserver(observer)
            }
            val registered = source.listener
            if (registered == null) {
                throw IllegalStateException("No listener register")
            }
            if (registered !== holder) {
                throw IllegalArgumentException("Attempting to unregister the wrong listener")
            }
            // Only after the check passes is the source unregistered and its flags reset, with
            // abandoned ending back at false.
            source.listener = null
            if (observer != null) {
                observer.delivered
            }
            source.reset = true
            source.started = false
            source.abandoned = false
            source.contentChanged = false
        }
        // Values are nulled so the registry drops its holders; keys are left as they are, and size
        // 0 marks every slot unused.
        val size = array.size
        val values = array.values
        for (index in 0 until size) {
            values[index] = null
        }
        array.size = 0
    }

    // entries are always stored under key 0
    fun addEntry(entry: ListenerHolder) {
        val array = entries
        // A hit means a key-0 entry is already stored, so the new holder replaces it; a miss
        // returns the bitwise inverse of the insertion point, which inv() turns back into an
        // index.
        val found = IntSearch.binarySearch(array.keys, array.size, 0)
        if (found >= 0) {
            array.values[found] = entry
            return
        }
        val index = found.inv()
        val count = array.size
        // If the insertion slot lies within size and holds the deleted marker, it is reused in
        // place with no shifting.
        if (index < count) {
            val values = array.values
            if (values[index] === Sentinels.deleted) {
                array.keys[index] = 0
                values[index] = entry
                return
            }
        }
        // When full, capacity grows to the smallest (2^n - 12)-byte block that holds (count + 1) *
        // 4 bytes: count 13 needs 56 bytes, 52 is too small and 116 fits, so capacity becomes 29.
        if (count >= array.keys.size) {
            var bytes = (count + 1) * 4
            for (shift in 4 until 32) {
                val block = (1 shl shift) - 12
                if (bytes <= block) {
                    bytes = block
                    break
                }
            }
            val capacity = bytes / 4
            array.keys = Arrays.copyOf(array.keys, capacity)
            array.values = Arrays.copyOf(array.values, capacity)
        }
        val size = array.size
        // Entries from index onward are moved up one slot so that index is free for the new
        // holder.
        if (size - index != 0) {
            val keys = array.keys
            val next = index + 1
            ArrayCopy.copyInts(keys, keys, next, index, size)
            val values = array.values
            ArrayCopy.copyObjects(values, next, values, index, array.size)
        }
        array.keys[index] = 0
        array.values[index] = entry
        array.size++
    }
}
