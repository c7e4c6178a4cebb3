/*
 * Reports a view's depth, height, offset and width as integers, plus whether it is enabled.
 */
package unnamed;

public interface ViewDimensions {
    int getDepth();

    int getHeight();

    int getOffset();

    int getWidth();

    boolean isEnabled();
}
