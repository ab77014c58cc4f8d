// Stand-in for the Play services result type, not served here in this form.
package com.google.android.gms.common.api;

public interface s_2 {
}
