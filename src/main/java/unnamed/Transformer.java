package unnamed;

/** Maps one value to another. */
public abstract class Transformer {

  @Override
  public String toString() {
    // Gives the class name plus identity hash, since subclasses have no value to show.
    return ObjectDescriber.className(this) + "@" + ObjectDescriber.identityHash(this);
  }

  public abstract Object apply(Object input);
}
