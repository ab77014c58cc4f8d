// Stand-in for a Play services result converter, not served here in this form.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.s_2;

public interface w_2 {
    Object d(s_2 r);
}
