/*
 * Supplies byte helpers and small callback adapters for the Firebase plugin. The companion builds
 * size-clamped buffers and turns hex or UTF-8 text into byte sequences. Instances turn a
 * particular sign-out error into success, unwrap a result wrapper and reply null. Kind-0 instances
 * behave as stateless values with fixed equality, hash and text.
 */
package plugin.firebase

import auth.AuthError
import bytes.ByteSequence
import bytes.ByteStore
import channels.CallResult
import channels.MessageReply
import com.google.android.gms.common.api.internal.w_2
import com.google.android.gms.common.api.s_2
import com.google.android.gms.common.internal.u_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import hex.HexDigits
import messaging.CallHandler
import streams.CappedBuffer
import text.Encodings
import work.EventSink
import wrappers.ResultWrapper
import java.io.Serializable

class FirebaseUtils(@JvmField val kind: Int) :
    u_2, EventSink, CallHandler,
    w_2, Continuation<Any?, Any?> {
    companion object {
        // the size is clamped to 4 KiB..1 MiB
        @JvmStatic
        fun createBuffer(size: Int): CappedBuffer {
            // For example, 100 becomes 4096, 65536 stays 65536, and 2,000,000 becomes 1048576.
            val capacity = Math.min(1048576, Math.max(4096, size))
            return CappedBuffer(ByteStore(), capacity)
        }

        @JvmStatic
        fun hexToBytes(hex: String): ByteSequence {
            // Each byte needs two digits, so an odd length is rejected; an empty string yields an
            // empty sequence.
            if (hex.length % 2 != 0) {
                throw IllegalArgumentException("Unexpected hex string: $hex")
            }
            val result = ByteArray(hex.length / 2)
            for (i in result.indices) {
                val d1: Char = hex.get(i * 2)
                val d2: Char = hex.get(i * 2 + 1)
                // The first digit forms the high nibble: digits worth 1 and 15 give 16 + 15 = 31,
                // while 15 and 15 give 255, which toByte stores as -1.
                val digit1: Int = HexDigits.valueOf(d1) shl 4
                val digit2: Int = HexDigits.valueOf(d2)
                result[i] = (digit1 + digit2).toByte()
            }
            return ByteSequence(result)
        }

        @JvmStatic
        fun toByteString(text: String): ByteSequence {
            val sequence = ByteSequence(text.toByteArray(Encodings.utf8))
            // The source text is kept on the sequence alongside its UTF-8 bytes.
            sequence.text = text
            return sequence
        }

    }

    override fun replyNull(p0: MessageReply, p1: CallResult) {
        p1.reply(null)
    }

    override fun then(p0: Task<Any?>): Any? {
        val ex = p0.exception
        // A failed task with this auth error code counts as success and becomes a completed Task
        // of null; any other outcome, success or failure, returns the original Task unchanged.
        if (!p0.isSuccessful &&
            ex is AuthError &&
            ex.code == "ERROR_INTERNAL_SUCCESS_SIGN_OUT"
        ) return Tasks.forResult(null)
        return p0
    }

    override fun d(p0: s_2): Any? = (p0 as ResultWrapper).value

    override fun h(p0: Int, p1: Serializable?) {

    }

    override fun l() {

    }

    override fun equals(other: Any?): Boolean {
        // With kind 0, any two kind-0 instances are equal, as they hold no state;
        // other kinds use identity.
        if (this.kind == 0) return this === other || (other is FirebaseUtils && other.kind == 0)
        else return super.equals(other)
    }

    override fun hashCode(): Int {
        // Every kind-0 instance returns the class's hash, which keeps hashCode consistent with
        // equals.
        if (this.kind == 0) return FirebaseUtils::class.java.hashCode()
        else return super.hashCode()
    }

    override fun toString(): String {
        if (this.kind == 0) return "MemoryEagerGcSettings{}"
        else return super.toString()

    }


}
