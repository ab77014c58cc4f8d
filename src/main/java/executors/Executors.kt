package executors

import android.os.StrictMode
import app.background.TaskRunnable
import futures.FutureSupport
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicReference

/**
 * Makes threads that run with this priority and thread policy.
 */
class ThreadSettings(@JvmField val priority: Int, @JvmField val threadPolicy: StrictMode.ThreadPolicy?) : ThreadFactory {
    override fun newThread(r: Runnable) = Thread(TaskRunnable(11, this, r))
}

/**
 * A result that is set once; null in the value slot means not yet done.
 */
class ListenableTask {
    /**
     * Completers set it by compareAndSet from null, so the first one wins.
     */
    val value = AtomicReference<Any?>()
    /**
     * Counted down after value is set, so get reads a finished value.
     */
    val done = CountDownLatch(1)

    fun get(): Any? {
        // Blocks until done; a stored Failure is rethrown as ExecutionException, and NULL_VALUE
        // comes back as null.
        done.await()
        val result = value.get()
        if (result is FutureSupport.Failure) throw ExecutionException(result.cause)
        return if (result === FutureSupport.NULL_VALUE) null else result
    }
}
