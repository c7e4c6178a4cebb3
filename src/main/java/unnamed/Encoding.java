/*
 * Value object holding a non-null encoding name. Equality, hash and string form all depend only on
 * that name, so two instances with the same name are interchangeable as map keys.
 */
package unnamed;

/**
 * The encoding of data in transport, identified by name.
 */
public final class Encoding {
  private final String name;

  public Encoding(String name) {
    // Rejecting null here lets equals and hashCode dereference name without checks.
    if (name == null) {
      throw new NullPointerException("name is null");
    }
    this.name = name;
  }

  /** Creates an instance of {@link Encoding}. */
  public static Encoding of(String name) {
    return new Encoding(name);
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Encoding)) {
      return false;
    }
    Encoding that = (Encoding) o;
    if ((this.name.equals(that.name))) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash is (1 * 1000003) ^ name.hashCode(); for a name whose hash is 0 the result is
    // 1000003.
    int h = 1;
    h *= 1000003;
    h ^= this.name.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "Encoding{" + "name=\"" + name + "\"" + "}";
  }
}
