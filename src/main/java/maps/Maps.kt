package maps

import executors.ListenableTask
import futures.FutureSupport
import overlays.TileOverlayController
import java.util.concurrent.CountDownLatch

/**
 * A tile asked of the host; done counts down once tile or error is set.
 */
class TileRequest(@JvmField val controller: TileOverlayController, @JvmField val zoom: Int) {
    @Volatile
    var tile: Any? = null

    @Volatile
    var error: String? = null
    /**
     * Counted down once, after tile or error is set.
     */
    val done = CountDownLatch(1)
}

class TilePoint(val x: Long, val y: Long)

object MapsCodec

class FutureHolder(@JvmField val future: ListenableTask) {
    // Stored like a value, so only the first completion wins.
    fun setException(e: Throwable) {
        if (FutureSupport.helper.compareAndSetValue(future, null, FutureSupport.Failure(e))) {
            FutureSupport.complete(future)
        }
    }
}
