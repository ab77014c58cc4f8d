// Stand-in for the Play services null check, not served here in this form.
package com.google.android.gms.common.internal;

public class I_2 {
    public static <T> T h(T o) {
        if (o == null) {
            throw new NullPointerException("null reference");
        }
        return o;
    }
}
