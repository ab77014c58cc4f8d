/*
 * Declares a success-or-error result callback and a holder for one value.
 */
package results

interface VoidResult {
    fun onResult(result: Any?)
    fun onError(code: String, message: String?)
}

class ResultHolder(@JvmField val value: Any?)
