/*
 * Abstract subclass of md.e.a.b that declares no members of its own.
 */
package unnamed;

public abstract class ObservableBase extends md.e.a.b {
}
