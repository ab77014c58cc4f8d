/*
 * Tests FirebaseBridge, which is built with a kind number and then used in four ways: as a task
 * continuation, a component factory, a settings function and a snapshot raiser. The helpers
 * continue a finished task with FirebaseBridge(kind) and read the outcome right away. The
 * continuation tests cover unwrapping results, dropping results, cached document lookup, mapping
 * call failures, and token results.
 */
package plugin.firebase

import auth.TokenResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.storage.TaskSnapshot
import documents.DocumentResult
import ids.SkippableException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import registry.ComponentContainer
import results.ResultHolder
import rpc.CallFailure
import uploads.SnapshotForwarder
import uploads.SnapshotRelay

@RunWith(RobolectricTestRunner::class)
class FirebaseBridgeTest {
    /**
     * Runnable::run as the executor runs the continuation on the calling thread, so result and
     * exception are ready without waiting.
     */
    private fun then(kind: Int, task: Task<Any?>) = task.continueWith(Runnable::run, FirebaseBridge(kind))

    private fun succeeded(kind: Int, value: Any?) = then(kind, Tasks.forResult(value)).result

    private fun failure(kind: Int, task: Task<Any?>) = then(kind, task).exception

    @Test
    fun createComponents() {
        val container = object : ComponentContainer {}
        // Kind 1 yields the Firestore client and kind 0 the Installations client.
        assertTrue(FirebaseBridge(1).createComponents(container) is FirebaseFirestore)
        assertTrue(FirebaseBridge(0).createComponents(container) is FirebaseInstallations)
    }

    @Test
    fun applyPicksComponents() {
        val bridge = FirebaseBridge(0)
        // A DiskCacheConfig cache gives persistent components and any other non-null cache gives
        // memory components; with a null cache the boolean decides, true for persistent and false
        // for memory.
        assertTrue(bridge.apply(StoreSettings(DiskCacheConfig(), false)) is components.PersistentComponents)
        assertTrue(bridge.apply(StoreSettings(Any(), true)) is components.MemoryComponents)
        assertTrue(bridge.apply(StoreSettings(null, true)) is components.PersistentComponents)
        assertTrue(bridge.apply(StoreSettings(null, false)) is components.MemoryComponents)
    }

    @Test
    fun unwrapsResultHolderOrKeepsOnlyOutcome() {
        // Kind 2 unwraps a ResultHolder into a task with result 5.
        assertEquals(5, (succeeded(2, ResultHolder(5)) as Task<*>).result)
        // Kind 5 drops the value and yields a task with a null result.
        assertNull((succeeded(5, 5) as Task<*>).result)
        val error = IllegalStateException()
        // Kind 5 turns a failure into a result task that carries the same exception.
        assertSame(error, ((then(5, Tasks.forException(error)).result) as Task<*>).exception)
    }

    @Test
    fun cachedDocument() {
        val found = DocumentResult("users/ada", mapOf("age" to 36), false)
        assertSame(found, succeeded(3, found))
        // A document with null data yields null when its flag is true, and UNAVAILABLE when its
        // flag is false.
        assertNull(succeeded(3, DocumentResult("users/bob", null, true)))
        val error = failure(3, Tasks.forResult(DocumentResult("users/bob", null, false))) as StoreException
        assertEquals(StoreErrorCode.UNAVAILABLE, error.code)
    }

    @Test
    fun callFailures() {
        assertEquals(StoreErrorCode.NOT_FOUND, (failure(7, Tasks.forException(CallFailure(StoreErrorCode.NOT_FOUND))) as StoreException).code)
        val other = IllegalStateException("broken")
        val error = failure(7, Tasks.forException(other)) as StoreException
        // Any exception other than CallFailure becomes UNKNOWN and keeps the original exception as
        // its cause.
        assertEquals(StoreErrorCode.UNKNOWN, error.code)
        assertSame(other, error.cause)
    }

    @Test
    fun token() {
        assertEquals("abc", succeeded(0, TokenResult("abc")))
        // A SkippableException gives a null result instead of a failure, while any other exception
        // passes through unchanged.
        assertNull(then(0, Tasks.forException(SkippableException())).result)
        val other = IllegalStateException()
        assertSame(other, failure(0, Tasks.forException(other)))
    }

    @Test
    fun snapshotsForwarded() {
        val snapshot = TaskSnapshot()
        val seen = ArrayList<TaskSnapshot>()
        // Kinds 28 and 29 each hand the same snapshot to their listener type, so both calls reach
        // the seen list in order.
        FirebaseBridge(28).raise(SnapshotForwarder { seen.add(it) }, snapshot)
        FirebaseBridge(29).raise(SnapshotRelay { seen.add(it) }, snapshot)
        assertEquals(listOf(snapshot, snapshot), seen)
    }
}
