/*
 * Queues runnables and hands them to the delegate while semaphore permits remain. Each runnable is
 * wrapped in a TaskRunnable with kind 13 and this executor.
 */
package execution

import app.background.TaskRunnable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore

/**
 * Runs queued runnables on the delegate, at most limit at a time.
 */
class BoundedExecutor(private val delegate: Executor, limit: Int) : Executor {
    @JvmField
    val semaphore = Semaphore(limit)
    private val queue = ConcurrentLinkedQueue<Runnable>()

    override fun execute(command: Runnable) {
        queue.add(command)
        scheduleNext()
    }

    fun scheduleNext() {
        // Starts at most one task per call. If another thread emptied the queue after the check,
        // the permit just taken is released and the loop tries again.
        while (queue.isNotEmpty() && semaphore.tryAcquire()) {
            val next = queue.poll()
            if (next != null) {
                delegate.execute(TaskRunnable(13, this, next))
                return
            }
            semaphore.release()
        }
    }
}
