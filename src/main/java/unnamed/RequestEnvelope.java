/*
 * Bundles a request name, a parameter map, a handler and optional extras, each stored as passed.
 * The two-argument constructor uses an empty map, and both shorter constructors leave extras null.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class RequestEnvelope {
    public final String name;
    public final Map params;
    public final RequestHandler handler;
    public final RequestExtras extras;

    public RequestEnvelope(String name, RequestHandler handler) {
        this(name, Collections.emptyMap(), handler, null);
    }

    public RequestEnvelope(String name, Map params, RequestHandler handler) {
        this(name, params, handler, null);
    }

    public RequestEnvelope(String name, Map params, RequestHandler handler, RequestExtras extras) {
        this.name = name;
        this.params = params;
        this.handler = handler;
        this.extras = extras;
    }

    public final RequestHandler getHandler() {
        return handler;
    }

    public final RequestExtras getExtras() {
        return extras;
    }

    public final String getName() {
        return name;
    }

    public final Map getParams() {
        Map map = params;
        // A null map, possible through the longer constructors, reads as an empty map.
        return map == null ? Collections.emptyMap() : map;
    }
}
