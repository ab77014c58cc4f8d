// Stand-in for the storage library's task listener list, not served here in this form.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class A_2 {
    public final Object b = new ConcurrentLinkedQueue<Object>();
    public final Object c = new HashMap<Object, Object>();
    public final Object d;

    public A_2(t_2 task) {
        this.d = task;
    }
}
