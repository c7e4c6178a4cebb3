/*
 * Static helpers that pick a Strategy from a version number and push a scale or a computed tint
 * value into a view's background. Both view helpers act only when the background is a
 * MaterialShapeDrawable; any other background, or none, is left untouched.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class BackgroundUtils {
    public static Strategy createStrategy(int version) {
        // Version 0 and every value other than 1 yield a DefaultStrategy; only 1 yields a
        // SecondaryStrategy. For example, 2 falls through to createDefaultStrategy().
        return version != 0 ? version != 1 ? createDefaultStrategy() : new SecondaryStrategy() : new DefaultStrategy();
    }

    public static Strategy createDefaultStrategy() {
        return new DefaultStrategy();
    }

    public static DefaultPathModifier createLayoutHelper() {
        return new DefaultPathModifier();
    }

    public static void applyScale(View view, float scaleX) {
        Drawable background = view.getBackground();
        if (background instanceof MaterialShapeDrawable) {
            ((MaterialShapeDrawable) background).setScale(scaleX);
        }
    }

    public static void applyEffects(View view) {
        Drawable background = view.getBackground();
        if (background instanceof MaterialShapeDrawable) {
            updateAnimation(view, (MaterialShapeDrawable) background);
        }
    }

    public static void updateAnimation(View view, MaterialShapeDrawable data) {
        // TintModeHelper.computeFor runs only when the drawable reports it needs an update, so
        // repeated calls on an up-to-date drawable do nothing.
        if (data.needsUpdate()) {
            data.applyValue(TintModeHelper.computeFor(view));
        }
    }
}
