/*
 * Runs each intent on one single-thread executor, in arrival order, through a TaskRunnable with
 * kind 2. After each intent it counts down the optional latch so a caller can wait. start must run
 * before execute, or the non-null assertion throws. The companion map and CallbackRegistry hold
 * shared instances.
 */
package service

import android.content.Intent
import android.util.SparseArray
import app.background.TaskRunnable
import bridge.IntentHandler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Hands intents to its handler on its single background thread.
 */
class BackgroundExecutor(private val handler: IntentHandler) {
    private var thread: ExecutorService? = null

    fun start() {
        thread = Executors.newSingleThreadExecutor()
    }

    fun execute(intent: Intent, latch: CountDownLatch?) {
        thread!!.execute {
            TaskRunnable(2, handler, intent).run()
            latch?.countDown()
        }
    }

    companion object {
        @JvmField
        val instances = HashMap<Any?, BackgroundExecutor>()
    }
}

object CallbackRegistry {
    @JvmField
    val callbacks = SparseArray<Any?>()
}
