/*
 * Implements Factory so that each create call returns a fresh Worker2 instance.
 */
package unnamed;

public final class DefaultFactory implements Factory {
   @Override
   public final Object create() {
      return new Worker2();
   }
}
