// Stand-in for the Firestore component registrar, not served here in this form.
package com.google.firebase.firestore;

import registry.ComponentContainer;

public class FirestoreRegistrar {
    public static Object create(ComponentContainer container) {
        return new FirebaseFirestore();
    }
}
