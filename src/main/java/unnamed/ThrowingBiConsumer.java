/*
 * Two-argument consumer whose accept may throw IOException to the caller.
 */
package unnamed;

import java.io.IOException;

public interface ThrowingBiConsumer<T, U> {
  void accept(T first, U second) throws IOException;
}
