/*
 * Declares an event sink interface and a task that changes an app's index settings according to
 * its mode, then replies null on the callback. An unlisted mode changes nothing but still replies
 * null. Any failure, including the Firestore lookup, goes to ErrorReporter with its code.
 */
package work

import app.background.AppRef
import app.background.FirestoreInstances
import errors.ErrorReporter
import replies.ReplyCallback
import java.io.Serializable

interface EventSink {
    fun h(p0: Int, p1: Serializable?)
}

/**
 * Kind 4, the index manager: mode 1 enables automatic index creation, 2 disables it, 3 deletes all
 * indexes.
 */
class ModeTask(private val app: AppRef?, private val mode: Int, kind: Int, private val callback: ReplyCallback) : Runnable {
    override fun run() {
        try {
            val firestore = FirestoreInstances.getFirestore(app)
            when (mode) {
                1 -> firestore.indexAutoCreation = true
                2 -> firestore.indexAutoCreation = false
                3 -> firestore.indexConfiguration = null
            }
            callback.onResult(null)
        } catch (e: Exception) {
            ErrorReporter.report(callback, e)
        }
    }
}
