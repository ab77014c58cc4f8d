// Stand-in for the storage library's task snapshot, not served here in this form.
package com.google.firebase.storage;

public class TaskSnapshot {
}
