package unnamed;

/**
 * Interface for transforming a {@link Transformable} into another one.
 */
public interface Transformer4 {

    /**
     * Transformation
     *
     * @param input some input
     * @return some output
     */
    Transformable transform(Transformable input);
}
