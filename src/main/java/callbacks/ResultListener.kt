/*
 * Declares a listener that receives a possibly null ResultHolder.
 */
package callbacks

import results.ResultHolder

interface ResultListener {
    fun onResult(p0: ResultHolder?)
}
