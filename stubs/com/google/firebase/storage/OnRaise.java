// Stand-in for the storage library's snapshot callback, not served here in this form.
package com.google.firebase.storage;

public interface OnRaise {
    void raise(Object listener, Object snapshot);
}
