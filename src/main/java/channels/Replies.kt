/*
 * Declares two single-method callbacks that each take one nullable value.
 */
package channels

fun interface MessageReply {
    fun reply(reply: Any?)
}

fun interface CallResult {
    fun reply(result: Any?)
}
