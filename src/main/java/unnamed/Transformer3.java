/*
 * Single-method interface mapping one object to another, which also redeclares equals.
 */
package unnamed;

public interface Transformer3 {
    Object apply(Object obj);

    @Override
    boolean equals(Object obj);
}
