/*
 * Records, in a volatile flag visible across threads, that initialize has run.
 */
package startup

object StartupHooks {
    @Volatile
    var initialized = false

    @JvmStatic
    fun initialize() {
        initialized = true
    }
}
