package unnamed;

/** Subclass of AbstractResult that can be created and completed from outside. */
public final class CreatableEntry extends AbstractResult {

  /** Creates a new, not yet completed instance. */
  public static CreatableEntry create() {
    return new CreatableEntry();
  }

  /**
   * Overridden only to widen access so outside code can complete the result; the logic stays in
   * the superclass.
   */
  @Override
  public boolean acceptValue(Object value) {
    return super.acceptValue(value);
  }

  @Override
  public boolean acceptError(Throwable t) {
    return super.acceptError(t);
  }
}
