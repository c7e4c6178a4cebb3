/*
 * Builds and maintains a MaterialButton's background from its shape appearance, tints, stroke,
 * ripple color, insets and elevation. loadFromAttributes reads these from styled attributes and
 * builds the background through createBackground. When android:background is set, it instead marks
 * the background overwritten and passes the tint to the button. createBackground keeps the result
 * in layerDrawable, and later setters reach into that layer tree by fixed indexes to update
 * colors, stroke and shape in place. Inset changes move the button's padding by the difference, so
 * content keeps its place relative to the visible shape.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;

public class MaterialButtonHelper {
    /**
     * The static block fixes these to true and false; createBackground, getMaterialShapeDrawableAt
     * and setRippleColor branch on them to pick the layer layout.
     */
    public static final boolean isLollipopOrLater;
    public static final boolean isPreLollipop;
    /**
     * True once an explicit background was supplied; updatePadding then skips rebuilding the
     * internal background.
     */
    public boolean backgroundOverwritten = false;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode backgroundTintMode;
    public boolean checkable;
    /**
     * Sets the overlay stroke color: colorSurface when checked, transparent otherwise.
     */
    public boolean checked = false;
    public int cornerRadius;
    /**
     * Lets setCornerRadius apply its first value even when that value equals the default 0.
     */
    public boolean cornerRadiusSet = false;
    public int elevation;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    /**
     * Root of the built background, a RippleDrawable when isLollipopOrLater is true. It stays null
     * until createBackground runs, and the getters then report no drawable.
     */
    public LayerDrawable layerDrawable;
    public final MaterialButton materialButton;
    public Drawable rippleMask;
    public ColorStateList rippleColor;
    public ShapeAppearanceModel shapeAppearance;
    public ColorStateList strokeColor;
    public int strokeWidth;
    public boolean toggleCheckedStateOnClick = true;

    static {
        isLollipopOrLater = true;
        isPreLollipop = false;
    }

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceModel shapeAppearanceModel) {
        this.materialButton = materialButton;
        this.shapeAppearance = shapeAppearanceModel;
    }

    /**
     * Builds two shapes from the current appearance: the tinted background with its stroke, and a
     * transparent overlay (tint 0) whose stroke is colorSurface only while checked. With
     * isLollipopOrLater, they sit as overlay then background in a LayerDrawable, inset and wrapped
     * by a RippleDrawable. That ripple's mask is a third shape tinted -1, which is opaque white,
     * so ripples fill the full shape. Otherwise the three shapes are layered directly and the
     * inset wraps the whole stack.
     */
    public final Drawable createBackground() {
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(this.shapeAppearance);
        shapeDrawable.initializeElevationOverlay(this.materialButton.getContext());
        DrawableCompat.setTintList(shapeDrawable, this.backgroundTint);
        PorterDuff.Mode mode = this.backgroundTintMode;
        if (mode != null) {
            DrawableCompat.setTintMode(shapeDrawable, mode);
        }
        shapeDrawable.setStroke(this.strokeWidth, this.strokeColor);
        MaterialShapeDrawable shapeDrawable2 = new MaterialShapeDrawable(this.shapeAppearance);
        shapeDrawable2.setTint(0);
        shapeDrawable2.setStroke(this.strokeWidth, this.checked ? ColorMath.getColor(this.materialButton, AttrIds.colorSurface) : 0);
        if (isLollipopOrLater) {
            this.rippleMask = new MaterialShapeDrawable(this.shapeAppearance);
            DrawableCompat.setTint(this.rippleMask, -1);
            this.layerDrawable = new RippleDrawable(ColorUtils3.sanitizeRippleColor(this.rippleColor), createInsetDrawable(new LayerDrawable(new Drawable[]{shapeDrawable2, shapeDrawable})), this.rippleMask);
            return this.layerDrawable;
        }
        this.rippleMask = new InsetShapeDrawable(this.shapeAppearance);
        DrawableCompat.setTintList(this.rippleMask, ColorUtils3.sanitizeRippleColor(this.rippleColor));
        this.layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable2, shapeDrawable, this.rippleMask});
        return createInsetDrawable(this.layerDrawable);
    }

    public final InsetDrawable createInsetDrawable(Drawable drawable) {
        return new InsetDrawable(drawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
    }

    /**
     * stroke true picks layer 0, the overlay, and false picks layer 1, the tinted background. In
     * the ripple layout these sit inside ripple layer 0, then the InsetDrawable, then the inner
     * LayerDrawable, matching the tree createBackground builds.
     */
    public final MaterialShapeDrawable getMaterialShapeDrawableAt(boolean stroke) {
        if (this.layerDrawable == null || this.layerDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        if (isLollipopOrLater) {
            return (MaterialShapeDrawable) ((LayerDrawable) ((InsetDrawable) this.layerDrawable.getDrawable(0)).getDrawable()).getDrawable(!stroke ? 1 : 0);
        }
        return (MaterialShapeDrawable) this.layerDrawable.getDrawable(!stroke ? 1 : 0);
    }

    public final MaterialShapeDrawable getStrokeDrawable() {
        return getMaterialShapeDrawableAt(true);
    }

    /**
     * Installs a freshly built background, then copies the elevation and the button's current
     * drawable state onto the new background shape so it reflects pressed or checked state at
     * once.
     */
    public final void updateInternalBackground() {
        this.materialButton.setInternalBackground(createBackground());
        MaterialShapeDrawable materialShapeDrawable = getMaterialShapeDrawable();
        if (materialShapeDrawable != null) {
            materialShapeDrawable.setElevation(this.elevation);
            materialShapeDrawable.setState(this.materialButton.getDrawableState());
        }
    }

    /**
     * Records the new vertical insets, rebuilds the background unless it is overwritten, and
     * shifts padding by the inset difference. Example: padding top 20, old insetTop 6 and new
     * insetTop 10 give padding top 24.
     */
    public final void updatePadding(int newInsetTop, int newInsetBottom) {
        int paddingStart = ViewCompat.getPaddingStart(this.materialButton);
        int paddingTop = this.materialButton.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(this.materialButton);
        int paddingBottom = this.materialButton.getPaddingBottom();
        // The old insets are captured before the fields change, since the padding delta needs
        // both.
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        if (!this.backgroundOverwritten) {
            updateInternalBackground();
        }
        ViewCompat.setPaddingRelative(this.materialButton, paddingStart, (paddingTop + newInsetTop) - oldInsetTop, paddingEnd, (paddingBottom + newInsetBottom) - oldInsetBottom);
    }

    public final void updateShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        // This branch rebuilds the whole background and then restores the padding saved
        // beforehand, so the caller's padding is unchanged.
        if (isPreLollipop && !this.backgroundOverwritten) {
            int paddingStart = ViewCompat.getPaddingStart(this.materialButton);
            int paddingTop = this.materialButton.getPaddingTop();
            int paddingEnd = ViewCompat.getPaddingEnd(this.materialButton);
            int paddingBottom = this.materialButton.getPaddingBottom();
            updateInternalBackground();
            ViewCompat.setPaddingRelative(this.materialButton, paddingStart, paddingTop, paddingEnd, paddingBottom);
            return;
        }
        // Otherwise the new model is pushed into the background, overlay and mask shapes already
        // in place, without a rebuild.
        if (getMaterialShapeDrawable() != null) {
            getMaterialShapeDrawable().setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getStrokeDrawable() != null) {
            getStrokeDrawable().setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getShapeDrawable() != null) {
            getShapeDrawable().setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /**
     * Does nothing until a background exists; the overlay stroke color is recomputed from checked
     * on each call.
     */
    public final void updateStroke() {
        MaterialShapeDrawable materialShapeDrawable = getMaterialShapeDrawable();
        MaterialShapeDrawable strokeDrawable = getStrokeDrawable();
        if (materialShapeDrawable != null) {
            materialShapeDrawable.setStroke(this.strokeWidth, this.strokeColor);
            if (strokeDrawable != null) {
                strokeDrawable.setStroke(this.strokeWidth, this.checked ? ColorMath.getColor(this.materialButton, AttrIds.colorSurface) : 0);
            }
        }
    }

    public int getCornerRadius() {
        return this.cornerRadius;
    }

    public int getInsetBottom() {
        return this.insetBottom;
    }

    public int getInsetTop() {
        return this.insetTop;
    }

    /**
     * Returns the ripple mask: index 2 in the three-layer stack, or index 1 in a RippleDrawable,
     * where the mask is added as the layer after the content.
     */
    public Shapeable getShapeDrawable() {
        if (this.layerDrawable == null || this.layerDrawable.getNumberOfLayers() <= 1) {
            return null;
        }
        if (this.layerDrawable.getNumberOfLayers() > 2) {
            return (Shapeable) this.layerDrawable.getDrawable(2);
        }
        return (Shapeable) this.layerDrawable.getDrawable(1);
    }

    public MaterialShapeDrawable getMaterialShapeDrawable() {
        return getMaterialShapeDrawableAt(false);
    }

    public ColorStateList getRippleColor() {
        return this.rippleColor;
    }

    public ShapeAppearanceModel getShapeAppearance() {
        return this.shapeAppearance;
    }

    public ColorStateList getStrokeColor() {
        return this.strokeColor;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public ColorStateList getBackgroundTintList() {
        return this.backgroundTint;
    }

    public PorterDuff.Mode getBackgroundTintMode() {
        return this.backgroundTintMode;
    }

    public boolean isBackgroundOverwritten() {
        return this.backgroundOverwritten;
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    public boolean isToggleCheckedStateOnClick() {
        return this.toggleCheckedStateOnClick;
    }

    /**
     * Padding is read before the background is set, because setting a background can change the
     * view's padding; the insets are then added on top. The corner radius is applied only when its
     * attribute is present; otherwise the shape appearance keeps its own corners.
     */
    public void loadFromAttributes(TypedArray typedArray) {
        this.insetLeft = typedArray.getDimensionPixelOffset(MaterialButtonStyleable.MaterialButton_android_insetLeft, 0);
        this.insetRight = typedArray.getDimensionPixelOffset(MaterialButtonStyleable.MaterialButton_android_insetRight, 0);
        this.insetTop = typedArray.getDimensionPixelOffset(MaterialButtonStyleable.MaterialButton_android_insetTop, 0);
        this.insetBottom = typedArray.getDimensionPixelOffset(MaterialButtonStyleable.MaterialButton_android_insetBottom, 0);
        if (typedArray.hasValue(MaterialButtonStyleable.MaterialButton_cornerRadius)) {
            this.cornerRadius = typedArray.getDimensionPixelSize(MaterialButtonStyleable.MaterialButton_cornerRadius, -1);
            setShapeAppearance(this.shapeAppearance.withCornerSize(this.cornerRadius));
            this.cornerRadiusSet = true;
        }
        this.strokeWidth = typedArray.getDimensionPixelSize(MaterialButtonStyleable.MaterialButton_strokeWidth, 0);
        // A missing tint mode attribute reads as -1, and SRC_IN is passed as the fallback.
        this.backgroundTintMode = TintModeHelper.parseTintMode(typedArray.getInt(MaterialButtonStyleable.MaterialButton_backgroundTintMode, -1), PorterDuff.Mode.SRC_IN);
        this.backgroundTint = ColorUtils.getColorStateList(this.materialButton.getContext(), typedArray, MaterialButtonStyleable.MaterialButton_backgroundTint);
        this.strokeColor = ColorUtils.getColorStateList(this.materialButton.getContext(), typedArray, MaterialButtonStyleable.MaterialButton_strokeColor);
        this.rippleColor = ColorUtils.getColorStateList(this.materialButton.getContext(), typedArray, MaterialButtonStyleable.MaterialButton_rippleColor);
        this.checkable = typedArray.getBoolean(MaterialButtonStyleable.MaterialButton_android_checkable, false);
        this.elevation = typedArray.getDimensionPixelSize(MaterialButtonStyleable.MaterialButton_elevation, 0);
        this.toggleCheckedStateOnClick = typedArray.getBoolean(MaterialButtonStyleable.MaterialButton_toggleCheckedStateOnClick, true);
        int paddingStart = ViewCompat.getPaddingStart(this.materialButton);
        int paddingTop = this.materialButton.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(this.materialButton);
        int paddingBottom = this.materialButton.getPaddingBottom();
        if (typedArray.hasValue(MaterialButtonStyleable.MaterialButton_android_background)) {
            overwriteBackground();
        } else {
            updateInternalBackground();
        }
        ViewCompat.setPaddingRelative(this.materialButton, paddingStart + this.insetLeft, paddingTop + this.insetTop, paddingEnd + this.insetRight, paddingBottom + this.insetBottom);
    }

    /**
     * Hands the tint to the button's own background tinting, since the helper's drawables are not
     * used in this case.
     */
    public void overwriteBackground() {
        this.backgroundOverwritten = true;
        this.materialButton.setSupportBackgroundTintList(this.backgroundTint);
        this.materialButton.setSupportBackgroundTintMode(this.backgroundTintMode);
    }

    public void setBackgroundColor(int color) {
        if (getMaterialShapeDrawable() != null) {
            getMaterialShapeDrawable().setTint(color);
        }
    }

    /**
     * Compared by reference, so a different but equal list still re-applies the tint.
     */
    public void setBackgroundTintList(ColorStateList colorStateList) {
        if (this.backgroundTint != colorStateList) {
            this.backgroundTint = colorStateList;
            if (getMaterialShapeDrawable() != null) {
                DrawableCompat.setTintList(getMaterialShapeDrawable(), this.backgroundTint);
            }
        }
    }

    public void setBackgroundTintMode(PorterDuff.Mode mode) {
        if (this.backgroundTintMode != mode) {
            this.backgroundTintMode = mode;
            // A null mode is stored but not pushed to the drawable, which keeps its previous mode.
            if (getMaterialShapeDrawable() != null && this.backgroundTintMode != null) {
                DrawableCompat.setTintMode(getMaterialShapeDrawable(), this.backgroundTintMode);
            }
        }
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Only the overlay stroke depends on checked, so the stroke is refreshed rather than the whole
     * background.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateStroke();
    }

    /**
     * Example: a first call with 0 still applies because cornerRadiusSet is false, while a later
     * call with the same radius does nothing.
     */
    public void setCornerRadius(int cornerRadius) {
        if (!this.cornerRadiusSet || this.cornerRadius != cornerRadius) {
            this.cornerRadius = cornerRadius;
            this.cornerRadiusSet = true;
            setShapeAppearance(this.shapeAppearance.withCornerSize(cornerRadius));
        }
    }

    /**
     * Keeps the other inset and goes through updatePadding, so the padding moves by the change.
     */
    public void setInsetBottom(int insetBottom) {
        updatePadding(this.insetTop, insetBottom);
    }

    public void setInsetTop(int insetTop) {
        updatePadding(insetTop, this.insetBottom);
    }

    /**
     * Updates the live ripple color in place, on the RippleDrawable when isLollipopOrLater is
     * true, or otherwise on the background if it is an InsetShapeDrawable, without rebuilding.
     */
    public void setRippleColor(ColorStateList colorStateList) {
        if (this.rippleColor != colorStateList) {
            this.rippleColor = colorStateList;
            if (isLollipopOrLater && (this.materialButton.getBackground() instanceof RippleDrawable)) {
                ((RippleDrawable) this.materialButton.getBackground()).setColor(ColorUtils3.sanitizeRippleColor(colorStateList));
            } else if (!isLollipopOrLater && (this.materialButton.getBackground() instanceof InsetShapeDrawable)) {
                ((InsetShapeDrawable) this.materialButton.getBackground()).setTintList(ColorUtils3.sanitizeRippleColor(colorStateList));
            }
        }
    }

    /**
     * Stores the model so later rebuilds use it, then updates the live drawables.
     */
    public void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearance = shapeAppearanceModel;
        updateShapeAppearance(shapeAppearanceModel);
    }

    /**
     * A color with the same reference, or an unchanged width below, skips updateStroke.
     */
    public void setStrokeColor(ColorStateList colorStateList) {
        if (this.strokeColor != colorStateList) {
            this.strokeColor = colorStateList;
            updateStroke();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            updateStroke();
        }
    }

    public void setToggleCheckedStateOnClick(boolean toggleCheckedStateOnClick) {
        this.toggleCheckedStateOnClick = toggleCheckedStateOnClick;
    }
}
