// Stand-in for the Installations component registrar, not served here in this form.
package com.google.firebase.installations;

import registry.ComponentContainer;

public class FirebaseInstallationsRegistrar {
    public static Object create(ComponentContainer container) {
        return new FirebaseInstallations();
    }
}
