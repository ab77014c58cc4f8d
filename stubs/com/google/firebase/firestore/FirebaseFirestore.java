// Stand-in for the Firestore client, not served here in this form: a database kept in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class FirebaseFirestore {
    // Document path to its data, in path order.
    public final ConcurrentSkipListMap<String, Map<String, Object>> documents = new ConcurrentSkipListMap<>();
    // Query name to collection path; a loaded bundle would fill it.
    public final Map<String, String> namedQueries = new ConcurrentHashMap<>();
    public boolean networkEnabled = true;
    public boolean indexAutoCreation;
    public String indexConfiguration;
    public boolean terminated;
    public static boolean loggingEnabled;

    public Task<Void> terminate() {
        terminated = true;
        return Tasks.forResult(null);
    }
}
