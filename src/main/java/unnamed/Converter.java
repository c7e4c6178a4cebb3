package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Converts a value to another representation. */
public interface Converter {

  Object convert(Object value) throws IOException;

  /**
   * The base methods return null, which means "not handled". Subclasses override only the
   * directions they support.
   */
  abstract class Factory {
    /**
     * Returns the upper bound of the type argument at {@code index} of {@code type}.
     */
    public static Type getParameterUpperBound(int index, ParameterizedType type) {
      // For example, with Map<String, ? extends Number>, index 1 yields Number.
      return TypeUtils.getParameterUpperBound(index, type);
    }

    /**
     * Extracts the raw class of {@code type}.
     */
    public static Class<?> getRawType(Type type) {
      return TypeUtils.getRawType(type);
    }

    /**
     * Returns a converter for a response body of {@code type}, or null if {@code type} cannot be
     * handled by this factory.
     */
    public abstract Converter responseBodyConverter(Type type, Annotation[] annotations, ServiceClient retrofit);

    /**
     * Returns a converter for a request body of {@code type}, or null if {@code type} cannot be
     * handled by this factory.
     */
    public Converter requestBodyConverter(
        Type type,
        Annotation[] parameterAnnotations,
        Annotation[] methodAnnotations,
        ServiceClient retrofit) {
      // A null result declines request bodies, so another factory must supply the converter.
      return null;
    }

    /**
     * Returns a converter for {@code type} to a string, or null if {@code type} cannot be handled
     * by this factory.
     */
    public Converter stringConverter(Type type, Annotation[] annotations, ServiceClient retrofit) {
      // A null result declines string conversion for every type unless overridden.
      return null;
    }
  }
}
