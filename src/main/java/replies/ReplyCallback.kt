package replies

import channels.MessageReply
import results.VoidResult

/**
 * Replies a host API call: the result first in the replies list, or code, message and no details.
 */
class ReplyCallback(private val replies: ArrayList<Any?>, private val reply: MessageReply, kind: Int) : VoidResult {
    override fun onResult(result: Any?) {
        // The result goes in front of whatever replies already holds.
        replies.add(0, result)
        reply.reply(replies)
    }

    override fun onError(code: String, message: String?) {
        // Errors ignore replies: always code, message and null details.
        reply.reply(arrayListOf(code, message, null))
    }
}
