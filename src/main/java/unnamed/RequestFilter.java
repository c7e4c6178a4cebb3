/*
 * Checks requests against allow and block rules and hands out a flow to subscribers.
 */
package unnamed;

public interface RequestFilter {
    boolean isAllowed(RequestInfo info);

    boolean isBlocked(RequestInfo info);

    Flow subscribe(Subscriber subscriber);
}
