/*
 * Exercises the Firestore plugin end to end through a test messenger. Each test calls a host API
 * channel by name and checks the reply or the in-memory store. attach clears the instance cache
 * and registers the plugin before every test, so each test starts from a fresh default-app store.
 * A reply is a list whose first slot holds the result, or the code, message and null details on
 * error.
 */
package app.background

import com.google.firebase.firestore.FirebaseFirestore
import documents.DocumentResult
import example.Engine
import example.document
import example.token
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorePluginTest {
    private val engine = Engine()
    private val app = AppRef().apply { appName = "[DEFAULT]" }
    /**
     * A getter, so each read goes through the cache; after terminate it would yield a new
     * instance.
     */
    private val store get() = FirestoreInstances.getFirestore(app)

    @Before
    fun attach() {
        // The cache is static, so without clearing it documents from an earlier test would leak
        // into the next.
        FirestoreInstances.instanceCache.clear()
        StorePlugin().onAttachedToEngine(engine)
    }

    /**
     * Each write must reply a list holding only null, so a failed write stops the test at once.
     */
    private fun set(path: String, data: Map<String, Any>) =
        assertEquals(listOf(null), engine.call("documentReferenceSet", app, document(path, data)))

    private fun get(path: String) = engine.call("documentReferenceGet", app, document(path, null))[0] as DocumentResult

    private fun query(path: String, group: Boolean, params: QueryParams = QueryParams(), source: SourceOption? = null) =
        engine.call("queryGet", app, path, group, params, source)

    /**
     * The query result is itself a list, held in the reply's first slot.
     */
    private fun paths(reply: List<*>) = (reply[0] as List<*>).map { (it as DocumentResult).path }

    @Test
    fun setThenGet() {
        set("users/ada", mapOf("age" to 36))
        assertEquals(mapOf("age" to 36), get("users/ada").data)
    }

    @Test
    fun updateMergesOrRepliesNotFound() {
        set("users/ada", mapOf("age" to 36))
        engine.call("documentReferenceUpdate", app, document("users/ada", mapOf("name" to "Ada")))
        assertEquals(mapOf("age" to 36, "name" to "Ada"), get("users/ada").data)
        // Updating a missing document replies NOT_FOUND, the exception message and null details.
        assertEquals(listOf("NOT_FOUND", "No document to update: users/bob", null),
            engine.call("documentReferenceUpdate", app, document("users/bob", mapOf("age" to 1))))
    }

    @Test
    fun deleteAndWriteBatch() {
        set("users/ada", mapOf("age" to 36))
        set("users/alan", mapOf("age" to 41))
        engine.call("documentReferenceDelete", app, document("users/ada", null))
        assertFalse(get("users/ada").exists())
        engine.call("writeBatchCommit", app, listOf(document("users/bob", mapOf("age" to 5)), document("users/alan", null)))
        // The batch writes bob and, since alan's entry has null data, deletes alan, leaving only
        // bob.
        assertEquals(mapOf("users/bob" to mapOf("age" to 5)), store.documents)
    }

    @Test
    fun queryFiltersLimitsAndGroups() {
        set("users/ada", mapOf("age" to 36))
        set("users/alan", mapOf("age" to 41))
        set("users/bob", mapOf("age" to 41))
        set("teams/a/users/cy", mapOf("age" to 41))
        val params = QueryParams().apply { filters = mapOf("age" to 41); limit = 1L }
        // Only users/alan and users/bob are 41 with parent users; teams/a/users/cy has parent
        // teams/a/users. The limit of 1 keeps the first in path order.
        assertEquals(listOf("users/alan"), paths(query("users", false, params)))
        // As a collection group, any parent whose last segment is users matches, so cy joins the
        // three top-level users.
        assertEquals(listOf("teams/a/users/cy", "users/ada", "users/alan", "users/bob"), paths(query("users", true)))
    }

    @Test
    fun namedQueryFoundOrNotFound() {
        set("users/ada", mapOf("age" to 36))
        // Maps the query name straight to a collection path, which the named query read then
        // fetches.
        store.namedQueries["adults"] = "users"
        assertEquals(listOf("users/ada"), paths(engine.call("namedQueryGet", app, "adults", null)))
        assertEquals("NOT_FOUND", engine.call("namedQueryGet", app, "children", null)[0])
    }

    @Test
    fun aggregateQuery() {
        set("users/ada", mapOf("age" to 36))
        set("users/alan", mapOf("age" to 41))
        // Index 9 has ordinal 8, outside 0 to 2, so it gets no value; the other four each take the
        // next aggregate.
        val tokens = listOf(token(1, null), token(9, "age"), token(2, "age"), token(3, "age"), token(3, "name"))
        val values = engine.call("aggregateQuery", app, "users", QueryParams(), 0, tokens, false)[0] as List<*>
        assertEquals(listOf(1, 2, 3, 3), values.map { (it as TypedValue).type })
        // Two documents counted, 36 + 41 = 77, their average 38.5, and null for name, which holds
        // no numbers.
        assertEquals(listOf(2.0, 77.0, 38.5, null), values.map { (it as TypedValue).amount })
    }

    @Test
    fun serverOnlyQueryNeedsNetwork() {
        val server = SourceOption().apply { source = 2 }
        // With the network off, a source 2 read fails with UNAVAILABLE; once it is on again, the
        // empty collection replies an empty list.
        engine.call("disableNetwork", app)
        assertEquals(listOf("UNAVAILABLE", "Failed to get documents from server.", null), query("users", false, source = server))
        engine.call("enableNetwork", app)
        assertEquals(listOf(emptyList<Any>()), query("users", false, source = server))
    }

    @Test
    fun clearPersistenceAndTerminate() {
        set("users/ada", mapOf("age" to 36))
        engine.call("clearPersistence", app)
        assertTrue(store.documents.isEmpty())
        // Captured first, since store after terminate would look up a new instance.
        val terminated = store
        assertEquals(listOf(null), engine.call("terminate", app))
        assertTrue(terminated.terminated)
        // Being gone from the cache means the next lookup for this app creates a new instance.
        assertFalse(FirestoreInstances.instanceCache.containsKey(terminated))
    }

    @Test
    fun settingsChangeTheStore() {
        engine.call("setIndexConfiguration", app, "{\"indexes\":[]}")
        assertEquals("{\"indexes\":[]}", store.indexConfiguration)
        // Wire mode 0 turns automatic index creation on, and 2 clears the configuration set above.
        engine.call("persistenceCacheIndexManagerRequest", app, 0)
        assertTrue(store.indexAutoCreation)
        engine.call("persistenceCacheIndexManagerRequest", app, 2)
        assertNull(store.indexConfiguration)
        engine.call("setLoggingEnabled", true)
        assertTrue(FirebaseFirestore.loggingEnabled)
        // Only the reply is checked, a list holding just null.
        assertEquals(listOf(null), engine.call("waitForPendingWrites", app))
    }
}
