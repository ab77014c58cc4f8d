/*
 * Declares handler interfaces for incoming channel messages and their replies.
 */
package messaging

import channels.CallResult
import channels.MessageReply

fun interface MessageHandler {
    fun onMethodCall(p0: Any?, p1: MessageReply)
}

interface CallHandler {
    fun replyNull(p0: MessageReply, p1: CallResult)
}
