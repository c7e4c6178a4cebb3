package unnamed;

/**
 * A single abstraction method for transforming a string representation.
 */
public interface StringTransformer {
    /**
     * Implementations return the transformed form of str.
     */
    String transform(String str);
}
