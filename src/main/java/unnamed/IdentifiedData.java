/*
 * Interface exposing two string getters and one boolean flag.
 */
package unnamed;

public interface IdentifiedData {
    String getData();
    String getId();
    boolean isFailIfUnknown();
}
