package store

/**
 * Values under sorted int keys; size of the slots are in use.
 */
class IntKeyedArray {
    /**
     * keys and values line up by index; both start empty.
     */
    var keys = IntArray(0)
    var values = arrayOfNulls<Any>(0)
    var size = 0
}

object Sentinels {
    // Marks a slot whose entry was deleted.
    val deleted = Any()
}
