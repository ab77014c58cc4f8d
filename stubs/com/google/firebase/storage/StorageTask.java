// Stand-in for the storage library's task, not served here in this form.
package com.google.firebase.storage;

public class StorageTask {
    // The task's lock.
    public final Object syncObject = new Object();
}
