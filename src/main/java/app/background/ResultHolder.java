/*
 * Immutable wrapper around a single PluginDelegate; the no-argument constructor leaves the
 * delegate null.
 */
package app.background;

import plugin.PluginDelegate;

public final class ResultHolder {
    public final PluginDelegate delegate;

    public ResultHolder(PluginDelegate delegate) {
        this.delegate = delegate;
    }

    public ResultHolder() {
        this.delegate = null;
    }
}
