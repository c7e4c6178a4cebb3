/*
 * Looks up extensions by containing type and field number. It keeps a lazily loaded shared
 * instance in b and an empty instance in c. The extensions map is always empty, so
 * findLiteExtensionByNumber looks up null, hands that to TypeCheck.verify and returns null.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public class ExtensionRegistryLite {

    /**
     * The marker argument is ignored.
     */
    public ExtensionRegistryLite(boolean marker) {
    }

    // Lazily loads the shared instance with double-checked locking.
    public static ExtensionRegistryLite a() {
        ExtensionRegistryLite result = b;
        if (result != null) {
            return result;
        }
        // b is volatile, so a thread that reads it as non-null also sees a fully loaded instance.
        // The second read inside the lock keeps two racing threads from both loading.
        synchronized (ExtensionRegistryLite.class) {
            ExtensionRegistryLite result2 = b;
            if (result2 != null) {
                return result2;
            }
            ExtensionRegistryLite s = RegistryLoader.load(ExtensionRegistryLite.class);
            b = s;
            return s;
        }
    }

    public final LiteMessage.ExtensionInfo findLiteExtensionByNumber(
            final ResultProvider containingTypeDefaultInstance, final int fieldNumber) {
            TypeCheck.verify(extensions.get(new ObjectIntPair(containingTypeDefaultInstance, fieldNumber)));
            return null;
    }

    public static volatile ExtensionRegistryLite b;

    public final Map extensions = Collections.emptyMap();

    /**
     * Map key that matches on the identity of object (==, not equals) plus the number. hashCode
     * uses identityHashCode to stay consistent with that. For example, an identity hash of 2 and
     * number 5 give 2*65535+5 = 131075.
     */
    public static final class ObjectIntPair {
        public final Object object;
        public final int number;

        public ObjectIntPair(final Object object, final int number) {
            this.object = object;
            this.number = number;
        }


        @Override
        public final boolean equals(final Object obj) {
            if (!(obj instanceof ObjectIntPair)) {
                return false;
            }
            final ObjectIntPair other = (ObjectIntPair) obj;
            return object == other.object && number == other.number;
        }


        @Override
        public final int hashCode() {
            return System.identityHashCode(object) * ((1 << 16) - 1) + number;
        }
    }

    /**
     * An empty registry.
     */
    public static final ExtensionRegistryLite c =
            new ExtensionRegistryLite(true);
}
