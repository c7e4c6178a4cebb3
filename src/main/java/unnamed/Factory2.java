/*
 * Creates a ClientSession for the given ClientInfo.
 */
package unnamed;

public interface Factory2 {
    ClientSession create(ClientInfo info);
}
