// Stand-in for the Installations client, not served here in this form.
package com.google.firebase.installations;

public class FirebaseInstallations {
}
