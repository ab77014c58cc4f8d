package bytes

import java.io.ByteArrayOutputStream

/**
 * A plain ByteArrayOutputStream, so CappedBuffer can write into it.
 */
class ByteStore : ByteArrayOutputStream()

class ByteSequence(val bytes: ByteArray) {
    // The text the bytes were made from, when known.
    var text: String? = null
}
