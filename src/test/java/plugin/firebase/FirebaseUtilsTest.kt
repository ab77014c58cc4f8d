/*
 * Checks the static helpers of FirebaseUtils (buffer sizing, hex parsing, text-to-bytes) and the
 * behavior of instances built with a kind number, including how they treat sign-out errors and how
 * they compare for equality.
 */
package plugin.firebase

import auth.AuthError
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import wrappers.ResultWrapper

@RunWith(RobolectricTestRunner::class)
class FirebaseUtilsTest {
    @Test
    fun createBufferClamps() {
        // Capacity is clamped to the range 4096 to 1048576: 100 rises to 4096, 8192 is kept, and
        // 2,000,000 drops to 1048576.
        assertEquals(4096, FirebaseUtils.createBuffer(100).capacity)
        assertEquals(8192, FirebaseUtils.createBuffer(8192).capacity)
        assertEquals(1048576, FirebaseUtils.createBuffer(2_000_000).capacity)
    }

    @Test
    fun hexToBytes() {
        // Hex parsing accepts mixed case, so "a30F" gives 0xA3 and 0x0F.
        assertArrayEquals(byteArrayOf(0xA3.toByte(), 0x0F), FirebaseUtils.hexToBytes("a30F").bytes)
        // Odd-length input and non-hex characters both throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { FirebaseUtils.hexToBytes("a3f") }
        assertThrows(IllegalArgumentException::class.java) { FirebaseUtils.hexToBytes("g0") }
    }

    @Test
    fun toByteStringKeepsText() {
        // The result keeps both the original text and its UTF-8 bytes, including the two-byte é.
        val sequence = FirebaseUtils.toByteString("héllo")
        assertEquals("héllo", sequence.text)
        assertArrayEquals("héllo".toByteArray(), sequence.bytes)
    }

    @Test
    fun replyNullAndUnwrap() {
        var reply: Any? = "none"
        // replyNull passes null to the reply callback; the reply variable starts as "none" so a
        // missed call would show.
        FirebaseUtils(1).replyNull({}, { reply = it })
        assertNull(reply)
        assertEquals(7, FirebaseUtils(1).d(ResultWrapper(7)))
    }

    @Test
    fun signOutErrorIsSuccess() {
        val utils = FirebaseUtils(1)
        // This one sign-out error code becomes a successful task with a null result.
        val signedOut = utils.then(Tasks.forException(AuthError("ERROR_INTERNAL_SUCCESS_SIGN_OUT"))) as Task<*>
        assertTrue(signedOut.isSuccessful)
        assertNull(signedOut.result)
        val failed = Tasks.forException<Any?>(AuthError("ERROR_USER_DISABLED"))
        // Any other AuthError task is returned as the same instance.
        assertSame(failed, utils.then(failed))
    }

    @Test
    fun kindZeroInstancesAreEqual() {
        // Kind 0 instances are equal and share a hash code, so the set keeps one; kind 1 instances
        // differ even from each other.
        assertEquals(FirebaseUtils(0), FirebaseUtils(0))
        assertEquals(1, hashSetOf(FirebaseUtils(0), FirebaseUtils(0)).size)
        assertNotEquals(FirebaseUtils(0), FirebaseUtils(1))
        assertNotEquals(FirebaseUtils(1), FirebaseUtils(1))
        assertEquals("MemoryEagerGcSettings{}", FirebaseUtils(0).toString())
    }
}
