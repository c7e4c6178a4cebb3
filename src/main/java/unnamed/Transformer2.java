/*
 * A single-method contract that turns an ApiRequest into a ResultTask.
 */
package unnamed;

public interface Transformer2 {
    ResultTask transform(ApiRequest apiRequest);
}
