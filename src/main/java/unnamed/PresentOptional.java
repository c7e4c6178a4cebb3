/*
 * Holds a present value: get returns it, isPresent is always true, and equality and hash code
 * follow the wrapped value.
 */
package unnamed;

public final class PresentOptional extends OptionalValue {

  public final Object value;

  public PresentOptional(Object value) {
    this.value = value;
  }


  @Override
  public Object get() {
    return this.value;
  }


  @Override
  public boolean isPresent() {
    return true;
  }


  @Override
  public boolean equals(Object obj) {
    if (obj instanceof PresentOptional) {
      PresentOptional other = (PresentOptional) obj;
      // Both equals and hashCode dereference the value, so they throw NullPointerException if it
      // was constructed with null.
      return this.value.equals(other.value);
    } else {
      return false;
    }
  }


  @Override
  public int hashCode() {
    return this.value.hashCode() + 1502476572;
  }


  @Override
  public String toString() {
    return "Optional.of(" + this.value + ")";
  }
}
