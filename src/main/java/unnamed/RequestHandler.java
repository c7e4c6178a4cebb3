/*
 * Contract for a handler given a request queue plus a callback for its result.
 */
package unnamed;

public interface RequestHandler {
    void dispatch(RequestQueue requestQueue, ResultCallback callback);

}
