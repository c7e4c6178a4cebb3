package unnamed;

/**
 * Modifies path generation logic.
 */
public class DefaultPathModifier {
    /**
     * Should apply modifications.
     *
     * @return True if modification are active for this modifier; false by default.
     */

    public boolean isEnabled() {
        return false;
    }

    /**
     * Applies modification to path by drawing a straight line to the given X coordinate.
     *
     * @param endX  X coordinate.
     * @param y  not used by this implementation.
     * @param rotation not used by this implementation.
     * @param path Source path.
     */
    public void appendEdge(final float endX, final float y, final float rotation, final PathBuilder path) {
        // The edge always ends at y 0 whatever y is passed, so only endX decides where it goes.
        path.lineTo(endX, 0.0f);
    }
}
