package sources

/**
 * A source of data that a listener registers with.
 */
open class DataSource {
    var listener: Any? = null
    var abandoned = false
    var reset = false
    var started = false
    /**
     * All flags start false; nothing here changes them.
     */
    var contentChanged = false

    // A real source stops its load here.
    open fun cancel() {}
}
