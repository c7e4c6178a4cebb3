/*
 * Wraps one boolean in an AtomicBoolean, so values set through setFlag are read back by getFlag
 * across threads.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BooleanFlag {
   public final AtomicBoolean flag;

   public BooleanFlag(boolean value) {
      this.flag = new AtomicBoolean(value);
   }

   public final boolean getFlag() {
      return this.flag.get();
   }

   public final void setFlag(boolean value) {
      this.flag.set(value);
   }
}
