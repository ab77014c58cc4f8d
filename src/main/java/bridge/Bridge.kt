/*
 * Declares single-method callbacks for intents and computed results. It also defines a channel
 * that sends each message under its fixed name through the messenger, leaving codec, queue and
 * kind unused.
 */
package bridge

import android.content.Intent
import channels.MessageReply
import transport.Messenger

fun interface IntentHandler {
    fun handle(intent: Intent)
}

fun interface ResultSupplier {
    fun compute(): Any?
}

/**
 * Sends messages on one named channel.
 */
class ReplyChannel(private val messenger: Messenger, private val name: String, codec: Any?, taskQueue: Any?, kind: Int) {
    fun send(message: Any?, reply: MessageReply?) = messenger.send(name, message, reply)
}
