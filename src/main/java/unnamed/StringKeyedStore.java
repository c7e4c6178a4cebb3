/*
 * Maps string keys to ApiRequest values with lookup, membership test and insertion.
 */
package unnamed;

public interface StringKeyedStore {
    ApiRequest get(String key);

    boolean contains(String key);

    void put(String key, ApiRequest value);
}
