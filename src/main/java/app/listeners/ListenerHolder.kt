/*
 * Pairs a data source with one observer, cleared only when removeObserver gets that same instance.
 */
package app.listeners

import sources.DataSource

class ListenerHolder(val source: DataSource) {
    var observer: ListenerObserver? = null

    fun removeObserver(observer: ListenerObserver) {
        if (this.observer === observer) this.observer = null
    }
}

class ListenerObserver {
    var delivered = false
}
