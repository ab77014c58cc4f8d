package enums

/**
 * Enums travel as 1-based ints, zero being unset.
 */
object EnumSupport {
    @JvmStatic
    fun values(count: Int) = IntArray(count) { it + 1 }

    /**
     * Zero, the unset value, gives -1.
     */
    @JvmStatic
    fun ordinal(value: Int) = value - 1
}
