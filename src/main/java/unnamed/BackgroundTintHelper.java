/*
 * Keeps the tint state for one view's background and reapplies it to the current background
 * drawable whenever that state changes. Two records hold tints: tintInfo, filled by the public
 * setters, and backgroundTintInfo, filled from drawableManager's lookup for the background
 * resource id. Every setter ends in applySupportBackgroundTint, which picks what to apply. When an
 * internal tint exists, it first tries the values JX returns for the view through
 * applyTintToDrawable, then falls back to tintInfo and last to backgroundTintInfo.
 * loadFromAttributes reads the styled attributes and routes them into these same paths.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundTintHelper {

    public final View view;
    public final O2 drawableManager;
    public aT backgroundTintInfo;
    public aT tintInfo;
    /**
     * -1 means no background resource is recorded, and onSetBackgroundDrawable resets it to that.
     */
    public int backgroundResId = -1;
    /**
     * Scratch record reused by applyTintToDrawable, so each call doesn't allocate a new one.
     */
    public aT tmpInfo;

    public BackgroundTintHelper(View view) {
        this.view = view;
        drawableManager = O2.b();
    }

    public final boolean applyTintToDrawable(Drawable bgDrawable) {
        if (tmpInfo == null) {
            tmpInfo = new aT();
        }

        final aT info = tmpInfo;
        // Clears the scratch record so flags and values from the previous call don't carry over.
        info.a();

        final ColorStateList tintList = JX.r(
                view);
        if (tintList != null) {
            info.d = true;
            info.a = tintList;
        }

        final PorterDuff.Mode mode = JX.s(view);
        if (mode != null) {
            info.c = true;
            info.b = mode;
        }

        // When JX gives neither a list nor a mode, nothing is applied and the caller falls back to
        // its stored records.
        if (!info.d && !info.c) {
            return false;
        }

        O2.i(bgDrawable, info, view.getDrawableState());
        return true;
    }

    public void applySupportBackgroundTint() {
        final Drawable background = view.getBackground();

        if (background != null) {
            // applyTintToDrawable is tried only when an internal tint exists; if it applied
            // something, the stored records are skipped.
            if (hasBackgroundTint() && applyTintToDrawable(background)) {
                return;
            }

            // A tint set through the public setters takes priority over the one derived from the
            // background resource.
            if (tintInfo != null) {
                O2.i(background, tintInfo,
                        view.getDrawableState());
            } else if (backgroundTintInfo != null) {
                O2.i(background, backgroundTintInfo,
                        view.getDrawableState());
            }
        }
    }

    public ColorStateList getSupportBackgroundTintList() {
        return tintInfo != null ? tintInfo.a : null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return tintInfo != null ? tintInfo.b : null;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // The attribute wrapper must be released, so x() runs in the finally block even if a read
        // throws.
        cT a = cT.v(view.getContext(), attrs, StyleableIds.ViewBackgroundHelper,
                defStyleAttr, 0);

        JX.k0(view, view.getContext(), StyleableIds.ViewBackgroundHelper,
                attrs, a.r(), defStyleAttr, 0);

        try {
            if (a.s(StyleableIds.ViewBackgroundHelper_android_background)) {
                backgroundResId = a.n(
                        StyleableIds.ViewBackgroundHelper_android_background, -1);
                // If drawableManager has a tint for this resource id, it becomes the internal
                // tint; otherwise any earlier internal tint is kept.
                ColorStateList tint = drawableManager.f(view.getContext(), backgroundResId);
                if (tint != null) {
                    setInternalBackgroundTint(tint);
                }
            }
            if (a.s(StyleableIds.ViewBackgroundHelper_backgroundTint)) {
                JX.r0(view, a.c(
                        StyleableIds.ViewBackgroundHelper_backgroundTint));
            }
            if (a.s(StyleableIds.ViewBackgroundHelper_backgroundTintMode)) {
                // The integer mode attribute, defaulting to -1, goes through uh.d with null as the
                // fallback.
                JX.s0(view, uh.d(a.k(
                        StyleableIds.ViewBackgroundHelper_backgroundTintMode, -1), null));
            }
        } finally {
            a.x();
        }
    }

    public void onSetBackgroundDrawable(Drawable background) {
        // We need to remove our tint on the background drawable
        backgroundResId = -1;
        setInternalBackgroundTint(null);
        applySupportBackgroundTint();
    }

    public void setBackgroundResource(int resId) {
        // With a null drawableManager the internal tint is cleared rather than looked up.
        backgroundResId = resId;

        // Make sure we update the tint if we're only changing the resource
        setInternalBackgroundTint(drawableManager != null
                ? drawableManager.f(view.getContext(), resId)
                : null);
        applySupportBackgroundTint();
    }

    /**
     * A non-null list creates or updates the internal record with its flag set; null drops the
     * record, so hasBackgroundTint turns false.
     */
    public void setInternalBackgroundTint(ColorStateList tintList) {
        if (tintList != null) {
            if (backgroundTintInfo == null) {
                backgroundTintInfo = new aT();
            }
            backgroundTintInfo.a = tintList;
            backgroundTintInfo.d = true;
        } else {
            backgroundTintInfo = null;
        }
        applySupportBackgroundTint();
    }

    /**
     * The list is stored and flagged even when it is null, and the mode already in the same record
     * is left as it was.
     */
    public void setSupportBackgroundTintList(ColorStateList tintList) {
        if (tintInfo == null) {
            tintInfo = new aT();
        }
        tintInfo.a = tintList;
        tintInfo.d = true;

        applySupportBackgroundTint();
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (tintInfo == null) {
            tintInfo = new aT();
        }
        tintInfo.b = tintMode;
        tintInfo.c = true;

        applySupportBackgroundTint();
    }

    public final boolean hasBackgroundTint() {
        return backgroundTintInfo != null;
    }

}
