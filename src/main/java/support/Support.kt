/*
 * Declares transform and receiver callbacks, and builds a StoreException named after its status
 * code.
 */
package support

import plugin.firebase.StoreErrorCode
import plugin.firebase.StoreException

interface Transform {
    fun apply(p0: Any?): Any?
}

interface Receiver {
    fun onMessage(p0: Any?)
}

object Errors {
    @JvmStatic
    fun fromStatus(status: StoreErrorCode) = StoreException(status.name, status)
}
