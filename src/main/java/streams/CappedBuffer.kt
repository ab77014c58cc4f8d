/*
 * A buffered stream into a ByteStore whose buffer size is its capacity.
 */
package streams

import bytes.ByteStore
import java.io.BufferedOutputStream

class CappedBuffer(store: ByteStore, val capacity: Int) : BufferedOutputStream(store, capacity)
