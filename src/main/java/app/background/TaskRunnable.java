/*
 * Packs a branch number and two untyped operands into one Runnable, so many small deferred jobs
 * can share a class. run() switches on kind, casts target and argument to the types that branch
 * expects, and performs the job: shutting down a Firestore instance, completing a
 * TaskCompletionSource, loading a stored App Check token, resolving lazy providers, or running
 * work under thread settings or an executor's permit. Instances share no state; the state lives in
 * the objects passed in. A kind paired with the wrong operand types fails with ClassCastException
 * when run.
 */
package app.background;

import android.app.job.JobParameters;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.TaskListenerImpl;

import bridge.ReplyChannel;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import maps.FutureHolder;
import maps.TileRequest;
import maps.TilePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import errors.ErrorReporter;

import execution.BoundedExecutor;

// Runs one of several deferred actions, chosen by kind, on target and argument.
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 12 have their own case and every other value takes
     * the bounded-executor default.
     */
    public final int kind;
    /**
     * Operand whose required type depends on kind; for example kind 3 expects a ResultSupplier
     * here and a TaskCompletionSource in argument.
     */
    public final Object target;
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AppRef appSpec = (AppRef) this.target;
                results.VoidResult result = (results.VoidResult) this.argument;
                // Tasks.await blocks until terminate completes, so this branch must run off the
                // main thread, where Tasks.await throws; the cache entry is removed only after
                // termination finishes, and any failure, including one from getFirestore, goes to
                // ErrorReporter instead of onResult.
                try {
                    FirebaseFirestore firestore = FirestoreInstances.getFirestore(appSpec);
                    Tasks.await(firestore.terminate());
                    HashMap map = FirestoreInstances.instanceCache;
                    synchronized (map) {
                        if (map.get(firestore) != null) {
                            map.remove(firestore);
                        }
                    }
                    result.onResult(null);
                    return;
                } catch (Exception e) {
                    ErrorReporter.report(result, e);
                    return;
                }
            }
            case 1: {
                TaskListenerImpl tracker = (TaskListenerImpl) this.target;
                Object task = this.argument;
                // getClass() throws NullPointerException when tracker is null, before any lock is
                // taken.
                tracker.getClass();
                Preconditions.checkNotNull(task);
                // The storage task's syncObject guards all three removals, so the listener leaves
                // the map, the queue and the registry together.
                synchronized (((com.google.firebase.storage.StorageTask) tracker.task).syncObject) {
                    ((HashMap) tracker.handlerMap).remove(task);
                    ((ConcurrentLinkedQueue) tracker.listenerQueue).remove(task);
                    scheduling.TaskRegistry.instance.release(task);
                }
                return;
            }
            case 2: {
                ((bridge.IntentHandler) this.target).handle((Intent) this.argument);
                return;
            }
            case 3: {
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.argument;
                bridge.ResultSupplier supplier = (bridge.ResultSupplier) this.target;
                // Whatever compute returns, including null, becomes the task result; a thrown
                // Exception fails the task instead, so the TaskCompletionSource is completed on
                // both paths.
                try {
                    taskCompletionSource.setResult(supplier.compute());
                    return;
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                    return;
                }
            }
            case 4: {
                // The Intent and latch go to the shared messaging executor; the latch is passed
                // along, not counted down here.
                FlutterFirebaseMessagingBackgroundService.backgroundExecutor.execute((Intent) this.target, (CountDownLatch) this.argument);
                return;
            }
            case 5: {
                // The static state is read here; the values are not used.
                HashMap instances = service.BackgroundExecutor.instances;
                SparseArray registeredCallbacks = service.CallbackRegistry.callbacks;
                // Startup hooks run before the TaskCompletionSource is completed, and the executor
                // is started only after that completion.
                startup.StartupHooks.initialize();
                ((TaskCompletionSource) this.target).setResult(null);
                ((service.BackgroundExecutor) this.argument).start();
                return;
            }
            case 6: {
                TileRequest tileRequest = (TileRequest) this.target;
                overlays.TileOverlayController controller = tileRequest.controller;
                io.flutter.plugins.googlemaps.MapsCallbackApi callbackApi = controller.callbackApi;
                // Zoom is widened to a boxed Long for the message arguments.
                Long zoom = (long) tileRequest.zoom;
                // The channel name is a fixed method path plus the API's suffix, so APIs with
                // different suffixes send on different channels.
                String channelName = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile"
                        + (String) callbackApi.messageChannelSuffix;
                maps.MapsCodec codec = maps.MapsCodec.INSTANCE;
                transport.Messenger messenger = (transport.Messenger) callbackApi.binaryMessenger;
                ReplyChannel channel = new ReplyChannel(messenger, channelName, codec, null, 10);
                // Arguments go out in the fixed order overlay id, tile point, zoom; the receiver
                // reads them by position.
                Object[] args = new Object[3];
                TilePoint point = (TilePoint) this.argument;
                args[0] = controller.overlayId;
                args[1] = point;
                args[2] = zoom;
                List list = Arrays.asList(args);
                // The fixed-size list from Arrays.asList is copied into an ArrayList before
                // sending, and the reply goes to a ReplyHandler holding the request and channel
                // name.
                channel.send(new ArrayList<>(list), new plugin.ReplyHandler(15, tileRequest, channelName));
                return;
            }
            // jobFinished is called with wantsReschedule false, so the platform does not retry
            // this job.
            case 7: {
                int schedulerState = JobInfoSchedulerService.a;
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
            }
            case 8: {
                appcheck.TokenManager tokenManager = (appcheck.TokenManager) this.target;
                tokenManager.getClass();
                String tag = appcheck.AppCheckLog.LOGGER.tag;
                components.LazyValue preferences = tokenManager.storage.preferences;
                // A token is restored only when both the type name and the token are present in
                // SharedPreferences; otherwise storedToken stays null.
                String typeName = ((SharedPreferences) preferences.get()).getString("com.google.firebase.appcheck.TOKEN_TYPE", null);
                String token = ((SharedPreferences) preferences.get()).getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null);
                appcheck.StoredToken storedToken = null;
                if (typeName != null && token != null) {
                    try {
                        if (typeName == null) {
                            throw new NullPointerException("Name is null");
                        }
                        int tokenType;
                        // Only two type names are accepted: DEFAULT_APP_CHECK_TOKEN maps to 1 and
                        // UNKNOWN_APP_CHECK_TOKEN to 2, and any other name throws
                        // IllegalArgumentException with an enum-lookup style message.
                        if (typeName.equals("DEFAULT_APP_CHECK_TOKEN")) {
                            tokenType = 1;
                        } else if (typeName.equals("UNKNOWN_APP_CHECK_TOKEN")) {
                            tokenType = 2;
                        } else {
                            throw new IllegalArgumentException(
                                    "No enum constant com.google.firebase.appcheck.internal.StorageHelper.TokenType.".concat(typeName));
                        }
                        // EnumSupport.ordinal turns the numeric type into the index that picks the
                        // factory: 0 builds a default token, 1 an unknown-type token, and any
                        // other index only logs an error.
                        int ordinal = enums.EnumSupport.ordinal(tokenType);
                        if (ordinal == 0) {
                            storedToken = appcheck.StoredToken.fromDefaultToken(token);
                        } else if (ordinal == 1) {
                            storedToken = appcheck.StoredToken.fromUnknownToken(token);
                        } else {
                            Log.e(tag, "Reached unreachable section in #retrieveAppCheckToken()", null);
                        }
                    } catch (IllegalArgumentException e) {
                        // A type name that cannot be parsed causes both stored keys to be removed,
                        // so the next load finds nothing instead of failing again.
                        Log.e(tag, "Failed to parse TokenType of stored token  with type [" + typeName + "] with exception: " + e.getMessage(), null);
                        ((SharedPreferences) preferences.get()).edit().remove("com.google.firebase.appcheck.APP_CHECK_TOKEN").remove("com.google.firebase.appcheck.TOKEN_TYPE").apply();
                    }
                }
                // An existing cachedToken is replaced only by a successfully loaded token, and the
                // TaskCompletionSource is completed with null whether or not anything was loaded.
                if (storedToken != null) {
                    tokenManager.cachedToken = storedToken;
                }
                ((TaskCompletionSource) this.argument).setResult(null);
                return;
            }
            case 9: {
                components.DeferredProvider deferredProvider = (components.DeferredProvider) this.target;
                inject.ValueProvider provider = (inject.ValueProvider) this.argument;
                // A second provide attempt fails here, since delegate no longer equals the EMPTY
                // marker after the first.
                if (deferredProvider.delegate != components.DeferredProvider.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                inject.ProviderHandler handler;
                // Reading and clearing the handler and installing the provider happen under the
                // object's lock; the handler is called only after the lock is released and
                // receives the new provider.
                synchronized (deferredProvider) {
                    handler = deferredProvider.handler;
                    deferredProvider.handler = null;
                    deferredProvider.delegate = provider;
                }
                handler.onProvided(provider);
                return;
            }
            case 10: {
                components.LazySetProvider lazySet = (components.LazySetProvider) this.target;
                inject.ValueProvider provider = (inject.ValueProvider) this.argument;
                synchronized (lazySet) {
                    // A null values set means the set has not been built yet, so the provider is
                    // queued in pending; once values exists, the provider is resolved at once with
                    // get() and its value added.
                    if (lazySet.values == null) {
                        lazySet.pending.add(provider);
                    } else {
                        lazySet.values.add(provider.get());
                    }
                }
                return;
            }
            case 11: {
                executors.ThreadSettings settings = (executors.ThreadSettings) this.target;
                // Priority and StrictMode policy are applied to the current thread before the
                // wrapped Runnable runs and are not restored afterwards; a null policy leaves the
                // thread's existing policy in place.
                android.os.Process.setThreadPriority(settings.priority);
                StrictMode.ThreadPolicy threadPolicy = settings.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                ((Runnable) this.argument).run();
                return;
            }
            case 12: {
                Callable callable = (Callable) this.target;
                FutureHolder holder = (FutureHolder) this.argument;
                try {
                    Object result = callable.call();
                    executors.ListenableTask task = holder.future;
                    task.getClass();
                    // A null result is stored as NULL_VALUE because the compare-and-set treats
                    // null as the unset state; only the first completion wins, so if a value is
                    // already stored, this result is dropped and complete is not called.
                    Object value = result == null ? futures.FutureSupport.NULL_VALUE : result;
                    if (futures.FutureSupport.helper.compareAndSetValue(task, null, value)) {
                        futures.FutureSupport.complete(task);
                    }
                    return;
                } catch (Exception e) {
                    // An Exception from call() is handed to the holder rather than thrown from
                    // run().
                    holder.setException(e);
                    return;
                }
            }
            default: {
                Runnable runnable = (Runnable) this.argument;
                BoundedExecutor executor = (BoundedExecutor) this.target;
                Semaphore semaphore = executor.semaphore;
                // The permit is released and scheduleNext is called in finally, so a runnable that
                // throws still frees its slot and lets the executor schedule further work; the
                // exception itself still propagates out of run().
                try {
                    runnable.run();
                    return;
                } finally {
                    semaphore.release();
                    executor.scheduleNext();
                }
            }
        }
    }
}
