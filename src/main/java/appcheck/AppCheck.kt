/*
 * Holds App Check token state. A manager has its storage and an optional cached token, and the
 * storage opens its SharedPreferences lazily under a name ending in the persistence key. The
 * factories flag a token as default or unknown, and a shared logger carries the FirebaseAppCheck
 * tag.
 */
package appcheck

import android.content.Context
import components.LazyValue

class TokenManager(@JvmField val storage: TokenStorage) {
    @JvmField
    var cachedToken: StoredToken? = null
}

class TokenStorage(context: Context, persistenceKey: String) {
    @JvmField
    val preferences = LazyValue {
        context.getSharedPreferences("com.google.firebase.appcheck.store.$persistenceKey", Context.MODE_PRIVATE)
    }
}

class StoredToken(val token: String, val isDefault: Boolean) {
    companion object {
        @JvmStatic
        fun fromDefaultToken(s: String) = StoredToken(s, true)

        @JvmStatic
        fun fromUnknownToken(s: String) = StoredToken(s, false)
    }
}

class AppCheckLog(@JvmField val tag: String) {
    companion object {
        @JvmField
        val LOGGER = AppCheckLog("FirebaseAppCheck")
    }
}
