/*
 * Exposes the UTF-8 charset as one shared field.
 */
package text

import java.nio.charset.Charset

object Encodings {
    @JvmField
    val utf8: Charset = Charsets.UTF_8
}
