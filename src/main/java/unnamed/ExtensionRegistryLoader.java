/*
 * Looks up a protobuf ExtensionRegistry class by name once, when this class is initialised. Its
 * static no-argument factory is called by reflection. ProtoExtensionRegistry.EMPTY is used when
 * the class is absent or the call fails.
 */
package unnamed;

public abstract class ExtensionRegistryLoader {

    /**
     * Null when the named class cannot be loaded. In that case every invokeRegistryMethod call
     * returns null.
     */
    public static final Class registryClass = loadRegistryClass();

    public static ProtoExtensionRegistry loadEmptyRegistry() {
        ProtoExtensionRegistry result = invokeRegistryMethod("getEmptyRegistry");
        return result == null ? ProtoExtensionRegistry.EMPTY : result;

    }

    public static final ProtoExtensionRegistry invokeRegistryMethod(String methodName) {
        Class clazz = registryClass;
        if (clazz == null) {
            return null;
        }

        try {
            java.lang.reflect.Method method = clazz.getDeclaredMethod(methodName, (Class[]) null);

            // The receiver is null because the method is static. Any exception, including a
            // missing method or a failed cast, yields null.
            return (ProtoExtensionRegistry) method.invoke(null, (Object[]) null);
        } catch (Exception e) {

            return null;
        }
    }

    public static Class loadRegistryClass() {
        try {
            return Class.forName("androidx.datastore.preferences.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException e) {

            return null;
        }
    }
}
