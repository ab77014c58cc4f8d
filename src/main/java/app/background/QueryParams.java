package app.background;

import java.util.Map;

/**
 * Query limits: at most limit documents whose fields equal every filters entry.
 */
public final class QueryParams {
    /**
     * Null means no limit; a negative limit makes the query fail.
     */
    public Long limit;
    public Map<String, Object> filters;
}
