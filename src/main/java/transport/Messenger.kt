package transport

import channels.MessageReply
import messaging.MessageHandler

/**
 * The host's side of the channels: sends messages and routes incoming ones to handlers.
 */
interface Messenger {
    /**
     * reply may be null when no answer is wanted.
     */
    fun send(channel: String, message: Any?, reply: MessageReply?)
    fun setMessageHandler(channel: String, handler: MessageHandler?)
}
