package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public interface CallAdapter {
    /**
     * Factory that builds a call adapter for a given return type.
     */
    abstract class CallAdapterFactory {

        /**
         * Returns a call adapter for interface methods that return {@code returnType}.
         */
        public abstract CallAdapter createAdapter(Type returnType, Annotation[] annotations, ApiClient retrofit);

        /**
         * Extracts the upper bound of the generic parameter at {@code index} from {@code type}.
         */
        public static Type getParameterUpperBound(int index, ParameterizedType type) {
            return TypeUtils.getParameterUpperBound(index, type);
        }

        /**
         * Extracts the raw class type from {@code type}.
         */
        public static Class getRawType(Type type) {
            return TypeUtils.getRawType(type);
        }
    }

    /**
     * The type the adapted call produces.
     */
    Type responseType();

    /**
     * Wraps the call into the object returned to the caller.
     */
    Object adapt(ApiCall call);
}
