package aggregation

import app.background.TokenInfo
import app.background.TypedValue
import enums.EnumSupport
import errors.ErrorReporter
import plugin.firebase.AggregateRequest
import replies.ReplyCallback

/**
 * Computes the request's aggregates and replies one TypedValue for each token that has one.
 */
class AggregateTask(
    private val request: AggregateRequest, mode: Int, private val tokens: List<TokenInfo>,
    private val callback: ReplyCallback
) : Runnable {
    override fun run() {
        try {
            // Handed out one per counted token, in order; if counted tokens outnumber aggregates,
            // next() throws and the failure is reported as unknown.
            val aggregates = request.aggregates.iterator()
            val values = ArrayList<TypedValue>()
            for (token in tokens) {
                // Only count, sum and average got an aggregate, in token order.
                if (EnumSupport.ordinal(token.index) !in 0..2) continue
                val value = TypedValue()
                value.setType(token.index)
                value.text = token.label
                // An average over no numbers gives null here, not zero.
                value.amount = aggregates.next().compute(request.documents)
                values.add(value)
            }
            callback.onResult(values)
        } catch (e: Exception) {
            ErrorReporter.report(callback, e)
        }
    }
}
