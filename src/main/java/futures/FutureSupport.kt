package futures

import executors.ListenableTask

object FutureSupport {
    // Stands for a null result, since null in the slot means not yet done.
    @JvmField
    val NULL_VALUE = Any()

    @JvmField
    val helper = Helper()

    @JvmStatic
    fun complete(task: ListenableTask) = task.done.countDown()

    class Helper {
        // True only if the slot still held expect.
        fun compareAndSetValue(task: ListenableTask, expect: Any?, update: Any?) = task.value.compareAndSet(expect, update)
    }

    // A stored failure.
    class Failure(val cause: Throwable)
}
