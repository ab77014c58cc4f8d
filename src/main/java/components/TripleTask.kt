/*
 * Reads a named query by looking up its collection path on the app's Firestore. It then runs a
 * ListenTask inline on the current thread, with the options as its source, no collection group and
 * no params. An unknown name replies NOT_FOUND, and any other failure, including a bad argument
 * cast, goes to ErrorReporter.
 */
package components

import app.background.AppRef
import app.background.FirestoreInstances
import app.background.ListenTask
import app.background.SourceOption
import errors.ErrorReporter
import plugin.firebase.StoreErrorCode
import plugin.firebase.StoreException
import replies.ReplyCallback

/**
 * Kind 2: gets the documents of a named query.
 */
class TripleTask(private val app: Any?, private val name: Any?, private val callback: ReplyCallback, private val options: Any?, kind: Int) :
    Runnable {
    override fun run() {
        try {
            val path = FirestoreInstances.getFirestore(app as AppRef?).namedQueries[name as String?]
                ?: throw StoreException(
                    "Named query has not been found. Please check it has been loaded properly via loadBundle().",
                    StoreErrorCode.NOT_FOUND
                )
            ListenTask(options as SourceOption?, app, path, false, null, callback).run()
        } catch (e: Exception) {
            ErrorReporter.report(callback, e)
        }
    }
}
