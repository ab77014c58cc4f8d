/*
 * Copies the half-open range [startIndex, endIndex) of an int or object array into another with
 * System.arraycopy. The two functions take the destination and its offset in different orders.
 */
package arrays

// Both move [startIndex, endIndex) of source to destinationOffset in destination.
object ArrayCopy {
    fun copyInts(source: IntArray, destination: IntArray, destinationOffset: Int, startIndex: Int, endIndex: Int) =
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex)

    fun copyObjects(source: Array<Any?>, destinationOffset: Int, destination: Array<Any?>, startIndex: Int, endIndex: Int) =
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex)
}
