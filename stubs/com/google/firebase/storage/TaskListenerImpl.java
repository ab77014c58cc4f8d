// Stand-in for the storage library's task listener list, not served here in this form.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskListenerImpl {
    public final Object listenerQueue = new ConcurrentLinkedQueue<Object>();
    public final Object handlerMap = new HashMap<Object, Object>();
    public final Object task;

    public TaskListenerImpl(StorageTask task) {
        this.task = task;
    }
}
