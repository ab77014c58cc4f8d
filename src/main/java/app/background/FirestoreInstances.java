/*
 * Looks up the FirebaseFirestore for an app name, creating and caching one the first time a name
 * is seen. The cache maps each instance to its app name, so a lookup scans every entry while
 * holding the map's lock. Names compare with Objects.equals, so a null name gets one shared
 * instance of its own.
 */
package app.background;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One Firestore instance per app name, created on first use.
 */
public final class FirestoreInstances {
    public static final HashMap<FirebaseFirestore, CachedInstance> instanceCache = new HashMap<>();

    public static FirebaseFirestore getFirestore(AppRef app) {
        synchronized (instanceCache) {
            for (Map.Entry<FirebaseFirestore, CachedInstance> entry : instanceCache.entrySet()) {
                if (Objects.equals(entry.getValue().appName, app.appName)) {
                    return entry.getKey();
                }
            }
            FirebaseFirestore firestore = new FirebaseFirestore();
            instanceCache.put(firestore, new CachedInstance(app.appName));
            return firestore;
        }
    }
}
