/*
 * Exercises TaskRunnable under Robolectric: each test passes it an integer and two objects, calls
 * run() on the test thread, and then checks the side effect. The checked effects include a cleared
 * listener registry, a completed TaskCompletionSource, a delivered intent, a tile reply, a
 * finished job, a restored token and a provided value. Several tests write shared static state:
 * TaskRegistry.instance, StartupHooks, and the messaging service's backgroundExecutor. These
 * values stay set after the test ends. Two tests, one for ThreadSettings and one for
 * BoundedExecutor, skip TaskRunnable and run real threads instead.
 */
package app.background

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Process
import android.os.StrictMode
import appcheck.TokenManager
import appcheck.TokenStorage
import bridge.ResultSupplier
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.storage.StorageTask
import com.google.firebase.storage.TaskListenerImpl
import components.DeferredProvider
import components.LazySetProvider
import example.Engine
import execution.BoundedExecutor
import executors.ListenableTask
import executors.ThreadSettings
import inject.ValueProvider
import io.flutter.plugins.googlemaps.MapsCallbackApi
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import maps.FutureHolder
import maps.TilePoint
import maps.TileRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import overlays.TileOverlayController
import scheduling.TaskRegistry
import service.BackgroundExecutor
import startup.StartupHooks
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    @Test
    fun releasesListener() {
        val tracker = TaskListenerImpl(StorageTask())
        val listener = Any()
        // handlerMap and listenerQueue are declared as Object, so the test casts them to the
        // HashMap and ConcurrentLinkedQueue they hold before seeding the listener.
        @Suppress("UNCHECKED_CAST")
        (tracker.handlerMap as HashMap<Any, Any>)[listener] = listener
        @Suppress("UNCHECKED_CAST")
        (tracker.listenerQueue as ConcurrentLinkedQueue<Any>).add(listener)
        // The same listener also goes into the global TaskRegistry cookies, so one run can be
        // checked for removing it from all three places.
        TaskRegistry.instance.cookies.add(listener)
        TaskRunnable(1, tracker, listener).run()
        // A leftover entry in the map, the queue or the registry fails the test, not just an entry
        // left in one of them.
        assertTrue((tracker.handlerMap as Map<*, *>).isEmpty() && (tracker.listenerQueue as Collection<*>).isEmpty())
        assertFalse(listener in TaskRegistry.instance.cookies)
    }

    @Test
    fun computesIntoTask() {
        val source = TaskCompletionSource<Any?>()
        // Success path: the supplier's 5 must become the task result.
        TaskRunnable(3, ResultSupplier { 5 }, source).run()
        assertEquals(5, source.task.result)
        val failing = TaskCompletionSource<Any?>()
        val error = IOException()
        TaskRunnable(3, ResultSupplier { throw error }, failing).run()
        // assertSame rather than assertEquals: the failed task must carry the very exception
        // instance the supplier threw.
        assertSame(error, failing.task.exception)
    }

    @Test
    fun backgroundExecutorHandlesIntents() {
        val intents = ArrayList<Intent>()
        val executor = BackgroundExecutor { intents.add(it) }
        val started = TaskCompletionSource<Void>()
        // Starting the executor must both complete the source and set the static
        // StartupHooks.initialized flag.
        TaskRunnable(5, started, executor).run()
        assertTrue(started.task.isComplete && StartupHooks.initialized)
        // The executor goes into a static field so the intent run below can find it; the field
        // keeps this value after the test.
        FlutterFirebaseMessagingBackgroundService.backgroundExecutor = executor
        val latch = CountDownLatch(1)
        val intent = Intent("ping")
        TaskRunnable(4, intent, latch).run()
        // The latch may be counted down on another thread, so the test waits up to five seconds
        // instead of asserting at once.
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(intent), intents)
    }

    @Test
    fun tileReplyOrNoConnection() {
        val engine = Engine()
        // The handler is registered under the base channel name plus the ".map" suffix and replies
        // with a one-element list of its arguments, so the request's tile ends up holding exactly
        // what was sent.
        engine.setMessageHandler("dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile.map") { args, reply ->
            reply.reply(listOf(args))
        }
        val point = TilePoint(1, 2)
        val request = TileRequest(TileOverlayController("roads", MapsCallbackApi(engine, ".map")), 3)
        TaskRunnable(6, request, point).run()
        // The arguments arrive as the overlay id, the point, and the request's 3 widened to the
        // Long 3L.
        assertEquals(listOf("roads", point, 3L), request.tile)
        // With an empty suffix the channel has no handler, so Engine replies null, which must come
        // out as the connection error.
        val unconnected = TileRequest(TileOverlayController("roads", MapsCallbackApi(engine, "")), 3)
        TaskRunnable(6, unconnected, point).run()
        assertEquals("Unable to establish connection on channel: dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile",
            unconnected.error)
        // Even on the error path the done latch must reach zero, so a waiter is released rather
        // than blocked.
        assertEquals(0, unconnected.done.count)
    }

    @Test
    fun finishesJob() {
        val service = JobInfoSchedulerService()
        TaskRunnable(7, service, null).run()
        // Robolectric's shadow records whether jobFinished was called on the service.
        assertTrue(shadowOf(service).isJobFinished)
    }

    @Test
    fun restoresStoredToken() {
        val storage = TokenStorage(RuntimeEnvironment.getApplication() as Context, "app")
        val preferences = storage.preferences.get() as SharedPreferences
        // Writes a token type and value into the preferences, then builds a TokenManager and runs
        // kind 8 on it to load them.
        fun restore(type: String): TokenManager {
            preferences.edit().putString("com.google.firebase.appcheck.TOKEN_TYPE", type)
                .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", "token").commit()
            return TokenManager(storage).also { TaskRunnable(8, it, TaskCompletionSource<Void>()).run() }
        }
        // A default type gives a default token, an unknown type a non-default one, and any other
        // type string leaves no cached token.
        assertTrue(restore("DEFAULT_APP_CHECK_TOKEN").cachedToken!!.isDefault)
        assertFalse(restore("UNKNOWN_APP_CHECK_TOKEN").cachedToken!!.isDefault)
        assertNull(restore("OTHER").cachedToken)
        // After the three loads, the preferences hold no entries.
        assertTrue(preferences.all.isEmpty())
    }

    @Test
    fun providesOnce() {
        val provided = ArrayList<ValueProvider>()
        val deferred = DeferredProvider { provided.add(it) }
        val provider = ValueProvider { 1 }
        TaskRunnable(9, deferred, provider).run()
        assertEquals(listOf(provider), provided)
        // A second run on the same DeferredProvider must throw, so it takes a provider only once.
        assertThrows(IllegalStateException::class.java) { TaskRunnable(9, deferred, provider).run() }
    }

    @Test
    fun lazySetQueuesThenResolves() {
        val set = LazySetProvider()
        TaskRunnable(10, set, ValueProvider { 1 }).run()
        // While values is unset, the provider is queued in pending instead of being resolved.
        assertEquals(1, set.pending.size)
        set.values = HashSet()
        TaskRunnable(10, set, ValueProvider { 2 }).run()
        // Once a set is assigned, the next run adds its provider's value directly; the queued
        // provider's 1 does not appear here.
        assertEquals(setOf(2), set.values)
    }

    @Test
    fun threadSettingsApply() {
        val policy = StrictMode.ThreadPolicy.Builder().detectAll().build()
        var priority = 0
        var applied: StrictMode.ThreadPolicy? = null
        // The priority and StrictMode policy must be in force inside the new thread; both are
        // captured there and read only after join.
        val thread = ThreadSettings(Process.THREAD_PRIORITY_BACKGROUND, policy).newThread {
            priority = Process.getThreadPriority(Process.myTid())
            applied = StrictMode.getThreadPolicy()
        }
        thread.start()
        thread.join()
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority)
        // The policies are compared by their string form rather than as objects.
        assertEquals(policy.toString(), applied.toString())
    }

    @Test
    fun completesListenableTask() {
        // Runs kind 12 with the callable and a FutureHolder wrapping a new ListenableTask, then
        // returns that task so get() sees the outcome.
        fun complete(callable: Callable<Any?>) = ListenableTask().also { TaskRunnable(12, callable, FutureHolder(it)).run() }
        assertEquals(5, complete { 5 }.get())
        assertNull(complete { null }.get())
        // A throwing callable makes get() throw ExecutionException.
        assertThrows(ExecutionException::class.java) { complete { throw IOException() }.get() }
    }

    @Test
    fun boundedExecutorRespectsLimit() {
        val running = AtomicInteger()
        val most = AtomicInteger()
        val done = CountDownLatch(6)
        // The pool has four threads but the limit is 2, so the six 50 ms tasks can overlap only
        // two at a time.
        val executor = BoundedExecutor(Executors.newFixedThreadPool(4), 2)
        repeat(6) {
            executor.execute {
                // Keeps the highest concurrent count any task observed.
                most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
                Thread.sleep(50)
                running.decrementAndGet()
                done.countDown()
            }
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // The peak must be exactly 2: a higher value breaks the limit, and 1 would mean the tasks
        // never ran in parallel.
        assertEquals(2, most.get())
    }
}
