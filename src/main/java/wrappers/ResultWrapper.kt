/*
 * Wraps one value in a class that implements s_2.
 */
package wrappers

import com.google.android.gms.common.api.s_2

class ResultWrapper(val value: Any?) : s_2
