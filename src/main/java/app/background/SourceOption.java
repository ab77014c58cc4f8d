package app.background;

/**
 * Where a read goes: 1 server and cache, 2 server only, 3 cache only.
 */
public final class SourceOption {
    /**
     * Only the value 2 changes behaviour, in ListenTask.
     */
    public int source;
}
