/*
 * Abstract MessageParser implementation that declares no members of its own.
 */
package unnamed;

public abstract class BaseSchema implements MessageParser {
}
