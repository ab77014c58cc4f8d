// Stand-in for a Play services callback interface, not served here in this form.
package com.google.android.gms.common.internal;

public interface u_2 {
    void l();
}
