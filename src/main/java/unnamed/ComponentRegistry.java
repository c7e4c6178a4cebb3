/*
 * Lookup contract for component information keyed by class, with a separate presence check.
 */
package unnamed;

public interface ComponentRegistry {
    ComponentInfo getComponent(Class cls);

    boolean hasComponent(Class cls);
}
