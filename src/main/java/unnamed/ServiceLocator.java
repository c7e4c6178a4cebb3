/*
 * Looks up services by key. The default methods turn a Class into a ServiceKey and delegate to the
 * three abstract lookups.
 */
package unnamed;

import java.util.Set;

public interface ServiceLocator {

    ValueSupplier findHolder(ServiceKey key);

    ServiceProvider getProvider(ServiceKey key);

    ValueSupplier getHolder(ServiceKey key);

    // default methods

    default ValueSupplier getHolderOf(Class type) {
        return findHolder(ServiceKey.of(type));
    }

    /**
     * Does not check for null, so this relies on getHolder returning a holder for the key.
     */
    default Set getServices(ServiceKey key) {
        return (Set) getHolder(key).get();
    }

    /**
     * Returns null when findHolder finds nothing; otherwise returns the holder's value.
     */
    default Object getServiceInstance(ServiceKey key) {
        ValueSupplier holder = findHolder(key);
        if (holder == null) {
            return null;
        }

        return holder.get();
    }

    default ServiceProvider getProviderOf(Class type) {
        return getProvider(ServiceKey.of(type));
    }

    default Object getService(Class type) {
        return getServiceInstance(ServiceKey.of(type));
    }

    default Set getServicesOf(Class type) {
        return getServices(ServiceKey.of(type));
    }
}
