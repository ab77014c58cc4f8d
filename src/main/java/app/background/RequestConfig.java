/*
 * Plain mutable holder for an index range, id, callback and raw parameter map.
 */
package app.background;

import java.util.Map;

public final class RequestConfig {
    public int startIndex;
    public int endIndex;
    public String id;
    public RequestCallback callback;
    public Map params;
}
