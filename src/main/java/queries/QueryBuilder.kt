package queries

import app.background.QueryParams
import com.google.firebase.firestore.FirebaseFirestore
import documents.DocumentResult

object QueryBuilder {
    /**
     * The documents of the collection at path (of every collection with that id, for a collection
     * group), in path order, whose fields equal every filter, at most limit of them.
     */
    @JvmStatic
    fun build(store: FirebaseFirestore, path: String?, isCollectionGroup: Boolean?, params: QueryParams?): List<DocumentResult> {
        val found = store.documents.entries.filter { (documentPath, data) ->
            val parent = documentPath.substringBeforeLast('/', "")
            (if (isCollectionGroup == true) parent.substringAfterLast('/') else parent) == path &&
                params?.filters.orEmpty().all { (field, value) -> data[field] == value }
        }.map { DocumentResult(it.key, it.value, false) }
        // Applied after filtering, so limit counts matching documents.
        return params?.limit?.let { found.take(it.toInt()) } ?: found
    }
}
