/*
 * Bridges platform callbacks to Firestore and related Firebase work: one class implements many
 * callback interfaces, and the kind value picks which branch each method runs. The component
 * factory and the settings transform choose registrars and persistent or in-memory components.
 * onMethodCall unpacks a positional argument list, wraps the reply in a ReplyCallback and hands a
 * task to the shared cached thread pool, so replies arrive later from a worker. raise forwards
 * upload snapshots, and then adapts finished Tasks into results, nulls or typed exceptions.
 */
package plugin.firebase

import aggregation.AggregateTask
import app.background.AppRef
import app.background.FirestoreInstances
import app.background.ListenTask
import app.background.QueryParams
import app.background.RequestConfig
import app.background.SourceOption
import app.background.StorePlugin
import app.background.TaskRunnable
import app.background.TokenInfo
import auth.TokenResult
import callbacks.ResultListener
import channels.MessageReply
import collections.SizedList
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirestoreRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.storage.OnRaise
import com.google.firebase.storage.TaskSnapshot
import components.MemoryComponents
import components.PairTask
import components.PersistentComponents
import components.TripleTask
import documents.DocumentResult
import enums.EnumSupport
import ids.SkippableException
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import jobs.IndexedJob
import messaging.MessageHandler
import queries.QueryBuilder
import registry.ComponentContainer
import registry.ComponentFactory
import replies.ReplyCallback
import results.ResultHolder
import rpc.CallFailure
import rpc.CallRuntimeFailure
import support.Errors
import support.Receiver
import support.Transform
import uploads.SnapshotForwarder
import uploads.SnapshotRelay
import work.ModeTask
import java.util.Arrays

class FirebaseBridge(@JvmField val kind: Int) : Transform, ComponentFactory, Continuation<Any?, Any?>, Receiver,
    ResultListener, MessageHandler, OnRaise {

    /**
     * The plugin argument is not kept; only kind is stored.
     */
    constructor(plugin: StorePlugin, kind: Int) : this(kind)

    override fun createComponents(p0: ComponentContainer): Any? {
        // Kind 1 yields the Firestore registrar's components; every other kind yields the
        // Installations registrar's.
        return when (this.kind) {
            1 -> FirestoreRegistrar.create(p0)
            else -> FirebaseInstallationsRegistrar.create(p0)
        }
    }

    override fun apply(p0: Any?): Any? {
        val settings = p0 as StoreSettings
        val cache = settings.cacheSettings
        // Explicit cache settings decide first: a DiskCacheConfig means persistent and any other
        // cache type means memory, whatever persistenceEnabled says. With no cache settings,
        // persistenceEnabled alone decides, so null cacheSettings with persistenceEnabled true
        // gives PersistentComponents.
        return if ((if (cache != null) cache is DiskCacheConfig else settings.persistenceEnabled)) PersistentComponents(
            settings
        ) else MemoryComponents(settings)
    }

    override fun onMethodCall(p0: Any?, p1: MessageReply) {
        // Each branch reads its arguments by position, builds a ReplyCallback around a fresh
        // replies list and p1, then queues the work on the cached pool, so this call returns
        // before the work ends. A list that is too short or holds the wrong types throws here, on
        // the calling thread, before anything is queued.
        when (this.kind) {
            12 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val tokenArgs = receivedArguments[1] as List<*>?
                val callback = ReplyCallback(replies, p1, 18)
                FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(m, tokenArgs, callback, 12))
            }

            13 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val input = receivedArguments[1] as String?
                val policy = receivedArguments[2] as SourceOption?
                val callback = ReplyCallback(replies, p1, 20)
                FlutterFirebasePlugin.cachedThreadPool.execute(TripleTask(m, input, callback, policy, 2))
            }

            14 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val index = receivedArguments[1] as Int
                // The integer picks an enum constant by position; an index outside the returned
                // values throws an IndexOutOfBoundsException before any task is queued.
                val mode = EnumSupport.values(3)[index]
                val callback = ReplyCallback(replies, p1, 19)
                FlutterFirebasePlugin.cachedThreadPool.execute(ModeTask(m, mode, 4, callback))
            }

            15 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val callback = ReplyCallback(replies, p1, 21)
                FlutterFirebasePlugin.cachedThreadPool.execute(IndexedJob(24, m, callback))
            }

            16 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val callback = ReplyCallback(replies, p1, 22)
                FlutterFirebasePlugin.cachedThreadPool.execute(IndexedJob(25, m, callback))
            }

            17 -> {
                val replies = ArrayList<Any?>()
                val message = p0 as ArrayList<*>
                val m = message[0] as AppRef?
                val callback = ReplyCallback(replies, p1, 23)
                FlutterFirebasePlugin.cachedThreadPool.execute(IndexedJob(28, m, callback))
            }

            18 -> {
                val replies = ArrayList<Any?>()
                val message = p0 as ArrayList<*>
                val m = message[0] as AppRef?
                val callback = ReplyCallback(replies, p1, 24)
                FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(0, m, callback))
            }

            19 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val callback = ReplyCallback(replies, p1, 25)
                FlutterFirebasePlugin.cachedThreadPool.execute(IndexedJob(29, m, callback))
            }

            20 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val doc = receivedArguments[1] as String?
                val callback = ReplyCallback(replies, p1, 26)
                FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(m, doc, callback, 8))
            }


            21 -> {
                val replies = ArrayList<Any?>()
                val enable = p0 as ArrayList<*>
                // This branch takes a nullable Boolean as its only argument instead of an app
                // reference.
                val shouldEnable = enable[0] as Boolean?
                val callback = ReplyCallback(replies, p1, 27)
                FlutterFirebasePlugin.cachedThreadPool.execute(IndexedJob(26, shouldEnable, callback))
            }

            22 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val configuration = receivedArguments[1] as RequestConfig?

                val callback = ReplyCallback(replies, p1, 12)
                FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(m, configuration, callback, 10))
            }

            23 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val configuration = receivedArguments[1] as RequestConfig?
                val callback = ReplyCallback(replies, p1, 13)
                FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(m, configuration, callback, 13))
            }

            24 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                // Unlike the neighbouring branches, this one passes the configuration to PairTask
                // first and the app reference second.
                val configuration = receivedArguments[1] as RequestConfig?
                val m = receivedArguments[0] as AppRef?
                val callback = ReplyCallback(replies, p1, 14)
                FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(configuration, m, callback, 11))
            }

            25 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val configuration = receivedArguments[1] as RequestConfig?

                val callback = ReplyCallback(replies, p1, 15)
                FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(m, configuration, callback, 9))
            }


            26 -> {
                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<*>
                val m = receivedArguments[0] as AppRef?
                val input = receivedArguments[1] as String?
                val includeMetadataChanges = receivedArguments[2] as Boolean?
                val parameterMap = receivedArguments[3] as QueryParams?
                val source = receivedArguments[4] as SourceOption?

                val callback = ReplyCallback(replies, p1, 16)
                // The listen task receives all five arguments as nullable values, with no checks
                // made here.
                FlutterFirebasePlugin.cachedThreadPool.execute(
                    ListenTask(
                        source,
                        m,
                        input,
                        includeMetadataChanges,
                        parameterMap,
                        callback
                    )
                )
            }

            else -> {

                val replies = ArrayList<Any?>()
                val receivedArguments = p0 as ArrayList<Any?>
                val m = receivedArguments[0] as AppRef?
                val input = receivedArguments[1] as String?
                val parameterMap = receivedArguments[2] as QueryParams?
                val mode = EnumSupport.values(1)[receivedArguments[3] as Int]
                val aggregateList = receivedArguments[4] as List<TokenInfo>
                val includeMetadataChanges = receivedArguments[5] as Boolean?
                val callback = ReplyCallback(replies, p1, 17)
                // The query is built on the calling thread from the app's Firestore instance; only
                // the aggregate run is deferred to the pool.
                val databaseWrapper =
                    QueryBuilder.build(FirestoreInstances.getFirestore(m), input, includeMetadataChanges, parameterMap)

                val aggregateFields: MutableList<Aggregate> = arrayListOf()
                for (aggregateObject in aggregateList) {
                    // Each requested aggregate maps by ordinal: 0 to a count with no field, 1 to a
                    // sum over the field named by label, and 2 to an average over that field; any
                    // other ordinal is skipped without error.
                    val op = EnumSupport.ordinal(aggregateObject.index)
                    when (op) {
                        0 -> {
                            aggregateFields.add(
                                CountAggregate(
                                    null,
                                    "count"
                                )
                            )
                        }

                        1 -> {
                            aggregateFields.add(
                                SumAggregate(
                                    FieldRef.of(aggregateObject.label),
                                    "sum"
                                )
                            )
                        }

                        2 -> {
                            aggregateFields.add(
                                AverageAggregate(
                                    FieldRef.of(aggregateObject.label),
                                    "average"
                                )
                            )
                        }
                    }
                }
                // The first aggregate is split from the rest, so an empty request list, or one
                // where every entry was skipped, throws IndexOutOfBoundsException here. With three
                // entries, one goes first and two follow, and the SizedList ends up holding all
                // three in their original order.
                val firstAggregate = aggregateFields[0]
                val remainingAggregates: Array<Aggregate> = aggregateFields
                    .subList(1, aggregateFields.size)
                    .toTypedArray()
                val aggregates = SizedList(1)
                aggregates.add(firstAggregate)
                aggregates.addAll(Arrays.asList(*remainingAggregates))
                val queryAggregate =
                    AggregateRequest(databaseWrapper, aggregates)

                FlutterFirebasePlugin.cachedThreadPool.execute(
                    AggregateTask(
                        queryAggregate,
                        mode,
                        aggregateList,
                        callback
                    )
                )
            }
        }
    }

    override fun raise(p0: Any?, p1: Any?) {
        // Kind 28 treats the handler as a SnapshotForwarder and every other kind treats it as a
        // SnapshotRelay; either way the snapshot goes straight to the handler's callback on the
        // thread that raised it.
        when (kind) {
            28 -> {
                val h = p0 as SnapshotForwarder
                val s = p1 as TaskSnapshot
                h.callback.invoke(s)
            }
            else -> {
                val h = p0 as SnapshotRelay
                val s = p1 as TaskSnapshot
                h.callback.invoke(s)
            }
        }
    }

    override fun onMessage(p0: Any?) {
        val s = p0 as String?
    }

    override fun onResult(p0: ResultHolder?) = Unit
    override fun then(p0: Task<Any?>): Any? {
        // Kinds 2, 3, 5 and 7 each adapt a finished Task in their own way; every other kind reads
        // a token.
        return when (kind) {
            2 -> {
                // On success, ResultHolder.value is unwrapped into an already completed Task; a
                // failure is not thrown but carried on as a failed Task holding the same
                // exception.
                if (p0.isSuccessful) {
                    Tasks.forResult((p0.result as ResultHolder).value)
                } else {
                    Tasks.forException(p0.exception!!)
                }
            }
            3 -> {
                // Reading result on a failed Task throws, as the Tasks API specifies, so a failure
                // surfaces here rather than as null.
                val result = p0.result as DocumentResult
                // An existing document is returned as it is. A missing one gives null only when
                // its absence is confirmed; otherwise the cache could not tell, and an UNAVAILABLE
                // StoreException is thrown.
                when (result.exists()) {
                    true -> result
                    else -> {
                        if (!result.isConfirmedMissing())
                            throw StoreException(
                                "Failed to get document from cache. (However, this document may exist on the server. Run again without setting source to CACHE to attempt to retrieve the document from the server.)",
                                StoreErrorCode.UNAVAILABLE
                            )
                        else null
                    }
                }

            }
            5 -> {
                // The result value is dropped: success becomes a completed Task of null, and
                // failure becomes a failed Task with the same exception.
                if (p0.isSuccessful) Tasks.forResult(null)
                else Tasks.forException(p0.exception!!)
            }
            7 -> {
                // Call failures that carry a status become errors through Errors.fromStatus; any
                // other exception passes through unchanged.
                if (p0.isSuccessful) {
                    return p0.result as Void?
                }
                val ex = p0.exception

                val error =
                    when (ex) {
                        is CallFailure -> Errors.fromStatus(ex.status)
                        is CallRuntimeFailure -> Errors.fromStatus(ex.status)
                        else -> ex
                    }

                // A StoreException is rethrown unchanged; anything else is wrapped with code
                // UNKNOWN, keeping its own message and itself as the cause.
                when (error) {
                    is StoreException -> throw error
                    else -> throw StoreException(
                        error!!.message,
                        StoreErrorCode.UNKNOWN,
                        error
                    )
                }
            }
            else -> {
                // a skippable failure yields a null token
                val s: String?
                if (!p0.isSuccessful) {
                    val exception = p0.exception
                    if (exception !is SkippableException) {
                        // Any other failure is rethrown as it is, so only skippable failures
                        // become null.
                        throw exception!!
                    }
                    s = null
                } else {
                    s = (p0.result as TokenResult).token
                }
                s
            }
        }
    }
}
