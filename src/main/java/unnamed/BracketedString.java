/*
 * Wraps a string value and renders it between angle brackets, as <value>.
 */
package unnamed;

public final class BracketedString {
   public final String value;

   public BracketedString(final String value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return "<" + this.value + ">";
   }
}
