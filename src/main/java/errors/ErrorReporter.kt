package errors

import plugin.firebase.StoreException
import results.VoidResult

object ErrorReporter {
    // A StoreException reports its code's name; any other failure is "unknown".
    @JvmStatic
    fun report(result: VoidResult, e: Exception) {
        // Only the message is passed on, and it may be null.
        result.onError(if (e is StoreException) e.code.name else "unknown", e.message)
    }
}
