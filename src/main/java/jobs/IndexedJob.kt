package jobs

import app.background.AppRef
import app.background.FirestoreInstances
import com.google.firebase.firestore.FirebaseFirestore
import errors.ErrorReporter
import replies.ReplyCallback

/**
 * A host API call with one argument that replies null; kind picks the call.
 */
class IndexedJob(private val kind: Int, private val argument: Any?, private val callback: ReplyCallback) : Runnable {
    override fun run() {
        try {
            // Kinds not listed, 29 among them, only reply null.
            when (kind) {
                // Drops every document of this app's instance.
                24 -> firestore().documents.clear()
                25 -> firestore().networkEnabled = false
                // Process-wide, not per app, so the argument is the Boolean itself.
                26 -> FirebaseFirestore.loggingEnabled = argument as Boolean
                28 -> firestore().networkEnabled = true
                // 29 waits for pending writes: writes are applied at once in memory, so none is pending.
            }
            callback.onResult(null)
        } catch (e: Exception) {
            ErrorReporter.report(callback, e)
        }
    }

    private fun firestore() = FirestoreInstances.getFirestore(argument as AppRef?)
}
