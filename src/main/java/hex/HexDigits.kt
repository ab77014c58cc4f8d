/*
 * Converts one hex digit, in either case, to its value 0 to 15, and throws on any other character.
 */
package hex

object HexDigits {
    @JvmStatic
    fun valueOf(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Invalid hexadecimal digit: $c")
    }
}
