package scheduling

/**
 * The cookies of the listeners that are registered.
 */
class TaskRegistry {
    val cookies: MutableSet<Any?> = HashSet()

    /**
     * Removing a cookie that is not registered does nothing.
     */
    fun release(cookie: Any?) {
        cookies.remove(cookie)
    }

    companion object {
        @JvmField
        val instance = TaskRegistry()
    }
}
