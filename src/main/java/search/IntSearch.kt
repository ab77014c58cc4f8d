package search

/**
 * Only the first size keys are searched, and they must be sorted.
 */
object IntSearch {
    // The key's index among the first size keys, or the inverted insertion point.
    fun binarySearch(keys: IntArray, size: Int, key: Int) = keys.binarySearch(key, 0, size)
}
