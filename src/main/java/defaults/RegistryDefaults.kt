/*
 * A ViewModel factory that returns a new ListenerRegistry for any requested class, cast unchecked.
 */
package defaults

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.listeners.ListenerRegistry

class RegistryDefaults : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ListenerRegistry() as T
}
