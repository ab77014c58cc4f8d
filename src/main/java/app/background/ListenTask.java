/*
 * Runs a query read on a worker thread. It resolves the app's Firestore through
 * FirestoreInstances, rejects a server-only read when that instance's network is off, and replies
 * the documents that QueryBuilder.build finds. Every failure, including that UNAVAILABLE
 * StoreException, goes to ErrorReporter, which replies the error code and message on the same
 * callback.
 */
package app.background;

import com.google.firebase.firestore.FirebaseFirestore;

import errors.ErrorReporter;
import plugin.firebase.StoreErrorCode;
import plugin.firebase.StoreException;
import queries.QueryBuilder;
import replies.ReplyCallback;

/**
 * Gets the documents of a query and replies them.
 */
public final class ListenTask implements Runnable {
    /**
     * Null means no option was given, so the network check is skipped.
     */
    private final SourceOption source;
    private final AppRef app;
    private final String path;
    private final Boolean isCollectionGroup;
    private final QueryParams params;
    private final ReplyCallback callback;

    public ListenTask(SourceOption source, AppRef app, String path, Boolean isCollectionGroup, QueryParams params,
            ReplyCallback callback) {
        this.source = source;
        this.app = app;
        this.path = path;
        this.isCollectionGroup = isCollectionGroup;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            FirebaseFirestore firestore = FirestoreInstances.getFirestore(app);
            // A server-only read cannot be served while the network is disabled.
            if (source != null && source.source == 2 && !firestore.networkEnabled) {
                throw new StoreException("Failed to get documents from server.", StoreErrorCode.UNAVAILABLE, null);
            }
            // The flag and params pass through unchanged; QueryBuilder treats a null flag as a
            // plain collection and null params as no filter and no limit.
            callback.onResult(QueryBuilder.build(firestore, path, isCollectionGroup, params));
        } catch (Exception e) {
            ErrorReporter.report(callback, e);
        }
    }
}
