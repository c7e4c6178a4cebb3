/*
 * Callback taking two untyped arguments and returning nothing.
 */
package unnamed;

public interface TwoArgCallback {
   void invoke(Object p0, Object p1);
}
