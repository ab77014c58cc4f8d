package plugin

import channels.MessageReply
import maps.TileRequest

interface PluginDelegate

/**
 * Hands a tile reply to its request: a list of one is the tile, a longer one an error.
 */
class ReplyHandler(kind: Int, private val request: TileRequest, private val channelName: String) : MessageReply {
    override fun reply(reply: Any?) {
        // A one-element list is a tile, even when that element is null.
        if (reply is List<*> && reply.size == 1) {
            request.tile = reply[0]
        } else if (reply is List<*> && reply.size > 1) {
            request.error = "${reply[0]}: ${reply[1]}"
        } else {
            request.error = "Unable to establish connection on channel: $channelName"
        }
        // Counted down on every path, so a waiter is released even on a bad reply.
        request.done.countDown()
    }
}
