/*
 * Runs StorePlugin against Engine, an in-memory Messenger that routes each send to the handler
 * registered for that channel. onAttachedToEngine registers the plugin's handlers on the engine.
 * After that, call sends a Firestore host API message and blocks until the reply arrives. The test
 * prints each reply: a one-element list means success, and any longer list is an error code and
 * message.
 */
package example

import app.background.AppRef
import app.background.QueryParams
import app.background.RequestConfig
import app.background.StorePlugin
import app.background.TokenInfo
import app.background.TypedValue
import channels.MessageReply
import documents.DocumentResult
import messaging.MessageHandler
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import transport.Messenger
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Does the Flutter engine's part: keeps each channel's handler, and replies null on a channel
 * that has none.
 */
class Engine : Messenger {
    /**
     * A null value and a missing key both count as having no handler.
     */
    private val handlers = HashMap<String, MessageHandler?>()

    override fun send(channel: String, message: Any?, reply: MessageReply?) {
        val handler = handlers[channel]
        // If the caller passes no reply, an empty MessageReply is handed on, so the handler always
        // has something to reply to.
        if (handler == null) reply?.reply(null) else handler.onMethodCall(message, reply ?: MessageReply {})
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler?) {
        handlers[channel] = handler
    }

    // Calls a Firestore host API method and waits for its reply: [result], or [code, message, details].
    fun call(method: String, vararg args: Any?): List<*> {
        val reply = CompletableFuture<Any?>()
        send("dev.flutter.pigeon.cloud_firestore.FirebaseFirestoreHostApi.$method", arrayListOf(*args)) { reply.complete(it) }
        // Waits up to ten seconds for the reply; a reply that is not a list fails the cast.
        return reply.get(10, TimeUnit.SECONDS) as List<*>
    }
}

/**
 * Builds a request with the path as its id; pass null data for a read.
 */
fun document(path: String, data: Map<String, Any>?) = RequestConfig().apply { id = path; params = data }

/**
 * In the run below, types 1, 2 and 3, with the field age for the last two, are the count, sum and
 * average that the printed label names.
 */
fun token(type: Int, field: String?) = TokenInfo().apply { index = type; label = field }

/**
 * Starts StorePlugin as the engine would and prints the replies of a few host API calls.
 * Run it with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val engine = Engine()
        StorePlugin().onAttachedToEngine(engine)
        val app = AppRef().apply { appName = "[DEFAULT]" }
        show("set users/ada", engine.call("documentReferenceSet", app, document("users/ada", mapOf("age" to 36))))
        show("set users/alan", engine.call("documentReferenceSet", app, document("users/alan", mapOf("age" to 41))))
        show("get users/ada", engine.call("documentReferenceGet", app, document("users/ada", null)))
        // Queries the users collection with false, empty QueryParams and a null last argument.
        show("query users", engine.call("queryGet", app, "users", false, QueryParams(), null))
        val aggregates = listOf(token(1, null), token(2, "age"), token(3, "age"))
        show("count, sum, average of age", engine.call("aggregateQuery", app, "users", QueryParams(), 0, aggregates, false))
        // Updates a path that no earlier call set, so the reply may be an error rather than a
        // result.
        show("update users/grace", engine.call("documentReferenceUpdate", app, document("users/grace", mapOf("age" to 85))))
        show("terminate", engine.call("terminate", app))
    }

    private fun show(call: String, reply: List<*>) {
        // A one-element reply is the result; otherwise the first two elements are printed as the
        // error code and message.
        println(if (reply.size == 1) "$call -> ${describe(reply[0])}" else "$call -> error ${reply[0]}: ${reply[1]}")
    }

    /**
     * Goes into lists element by element, so aggregate results print field by field.
     */
    private fun describe(value: Any?): String = when (value) {
        is DocumentResult -> "${value.path} ${value.data}"
        is TypedValue -> "type ${value.type} field ${value.text} = ${value.amount}"
        is List<*> -> value.joinToString(", ", "[", "]") { describe(it) }
        else -> "$value"
    }
}
