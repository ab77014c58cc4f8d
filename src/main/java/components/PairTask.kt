/*
 * Runs one host API call on an app's in-memory document map and replies through the callback. For
 * kind 11, first is the request and second is the app, and the reply is a DocumentResult. For
 * every other kind, first is the app. Kinds 8, 9, 10, 12 and 13 set the index configuration,
 * delete, replace, batch-write or merge-update, then reply null; any other kind changes nothing
 * and still replies null.
 */
package components

import app.background.AppRef
import app.background.FirestoreInstances
import app.background.RequestConfig
import documents.DocumentResult
import errors.ErrorReporter
import plugin.firebase.StoreErrorCode
import plugin.firebase.StoreException
import replies.ReplyCallback

/**
 * A host API call on an app and one argument; kind picks the call.
 */
class PairTask(private val first: Any?, private val second: Any?, private val callback: ReplyCallback, private val kind: Int) :
    Runnable {
    override fun run() {
        try {
            // Kind 11 gets a document: the request comes first, then the app.
            if (kind == 11) {
                val request = first as RequestConfig
                val documents = FirestoreInstances.getFirestore(second as AppRef?).documents
                callback.onResult(DocumentResult(request.id, documents[request.id], true))
                return
            }
            val firestore = FirestoreInstances.getFirestore(first as AppRef?)
            val documents = firestore.documents
            when (kind) {
                8 -> firestore.indexConfiguration = second as String?
                9 -> documents.remove((second as RequestConfig).id)
                10 -> set(documents, second as RequestConfig)
                // A null params entry deletes its document; entries apply in list order, so a
                // later write to the same id wins.
                12 -> for (request in second as List<*>) {
                    request as RequestConfig
                    if (request.params == null) documents.remove(request.id) else set(documents, request)
                }
                13 -> {
                    val request = second as RequestConfig
                    val data = documents[request.id]
                        ?: throw StoreException("No document to update: ${request.id}", StoreErrorCode.NOT_FOUND)
                    // Map plus merges the request over the stored fields, request values winning:
                    // {age=36} plus {name=Ada} gives {age=36, name=Ada}.
                    documents[request.id] = data + params(request)
                }
            }
            callback.onResult(null)
        } catch (e: Exception) {
            ErrorReporter.report(callback, e)
        }
    }

    private fun set(documents: MutableMap<String, Map<String, Any>>, request: RequestConfig) {
        // Stores a fresh LinkedHashMap of the params; null params make the cast in params throw.
        documents[request.id] = LinkedHashMap(params(request))
    }

    @Suppress("UNCHECKED_CAST")
    private fun params(request: RequestConfig) = request.params as Map<String, Any>
}
