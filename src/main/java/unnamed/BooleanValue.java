/*
 * Wraps a single boolean as an ApiRequest value that can be converted to a number or a string,
 * copied, and compared by value.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

/**
 * An internal object that represents a {@link Boolean}
 */
public final class BooleanValue implements ApiRequest {

  private final boolean value;

  /**
   * Constructs a {@link BooleanValue} from a {@link Boolean}; {@code null} gives {@code false}
   */
  public BooleanValue(Boolean value) {
    // Treating null as false means a null input and false are equal and share a hash code.
    this.value = value == null ? false : value;
  }

  @Override
  public Double toDouble() {
    // True maps to 1.0 and false to 0.0.
    return value ? 1.0 : 0.0;
  }

  @Override
  public Boolean toBoolean() {
    return value;
  }

  @Override
  public String toStringValue() {
    return Boolean.toString(value);
  }

  @Override
  public Iterator iterator() {
    return null;
  }

  @Override
  public ApiRequest copy() {
    return new BooleanValue(value);
  }

  @Override
  public ApiRequest invoke(String methodName, ResultTask resultTask, List arguments) {
    // Only toString is supported, and resultTask and arguments are ignored; any other name throws,
    // for example "true.foo is not a function." for foo.
    if ("toString".equals(methodName)) {
      return new StringWrapper(Boolean.toString(value));
    }

    throw new IllegalArgumentException(
        String.format("%s.%s is not a function.", Boolean.toString(value), methodName));
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (!(other instanceof BooleanValue)) {
      return false;
    }

    BooleanValue that = (BooleanValue) other;

    return this.value == that.value;
  }

  @Override
  public int hashCode() {
    // This matches equals, which compares only the wrapped value.
    return Boolean.valueOf(value).hashCode();
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
