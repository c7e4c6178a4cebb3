/*
 * Defines a single lookup that returns a service instance for a requested class.
 */
package unnamed;

public interface ServiceLocator2 {
    ServiceInstance getService(Class cls);
}
