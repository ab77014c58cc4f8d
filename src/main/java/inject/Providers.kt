/*
 * Declares a source of one value and a callback handed such a source.
 */
package inject

fun interface ValueProvider {
    fun get(): Any?
}

fun interface ProviderHandler {
    fun onProvided(provider: ValueProvider)
}
