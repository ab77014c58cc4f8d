/*
 * Registers one FirebaseBridge for each Firestore host API channel when the plugin attaches to the
 * messenger. Each channel name is the shared prefix plus a METHODS entry, and its bridge gets kind
 * 12 plus that entry's index. So writeBatchCommit is kind 12 and aggregateQuery is kind 27, and
 * inserting into METHODS shifts every later kind.
 */
package app.background;

import plugin.firebase.FirebaseBridge;
import transport.Messenger;

/**
 * The plugin the host starts: one FirebaseBridge per Firestore host API method.
 */
public final class StorePlugin {
    // In kind order, from kind 12.
    static final String[] METHODS = {
            "writeBatchCommit", "namedQueryGet", "persistenceCacheIndexManagerRequest", "clearPersistence",
            "disableNetwork", "enableNetwork", "terminate", "waitForPendingWrites", "setIndexConfiguration",
            "setLoggingEnabled", "documentReferenceSet", "documentReferenceUpdate", "documentReferenceGet",
            "documentReferenceDelete", "queryGet", "aggregateQuery"};

    public void onAttachedToEngine(Messenger messenger) {
        for (int i = 0; i < METHODS.length; i++) {
            messenger.setMessageHandler("dev.flutter.pigeon.cloud_firestore.FirebaseFirestoreHostApi." + METHODS[i],
                    new FirebaseBridge(this, 12 + i));
        }
    }
}
