package documents

/**
 * A document read: its path and data, null when it does not exist.
 */
class DocumentResult(val path: String, val data: Map<String, Any?>?, private val confirmedMissing: Boolean) {
    fun exists() = data != null

    /**
     * Needs both no data and a read that confirmed the absence.
     */
    fun isConfirmedMissing() = data == null && confirmedMissing
}
