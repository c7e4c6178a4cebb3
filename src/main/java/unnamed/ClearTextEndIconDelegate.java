/*
 * Shows and hides a clear-text end icon for a text field, and clears the field when the icon is
 * clicked. Focus changes and text edits call isIconNeeded(), then animateIconVisibility() runs
 * either the show set (scale from 0.8 to 1.0 with a fade in) or the fade-out animator. Both must
 * already have been built by initAnimators() during activate(). The show set's start listener and
 * the hide animator's end listener call endLayout.a0 with true and false.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

public class ClearTextEndIconDelegate extends EndIconDelegate {
    private static final int ANIMATION_FADE_DURATION = 100;
    private static final int ANIMATION_SCALE_DURATION = 150;
    private static final float ANIMATION_SCALE_FROM_VALUE = 0.8F;
    private static final float ANIMATION_SCALE_TO_VALUE = 1.0F;

    public final View.OnClickListener clickListener = view -> onClearClick(view);
    /**
     * The same focus listener serves both the icon and the edit text, so focus moving to or from
     * either one re-evaluates visibility.
     */
    public final View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> onFocusChanged(view, hasFocus);
    // used by the scale animator
    public final TimeInterpolator emphasizedInterpolator;
    // used by the fade animators
    public final TimeInterpolator linearInterpolator;

    public final int shortDuration;
    public final int mediumDuration;
    public EditText editText;
    public AnimatorSet showAnimator;
    public ValueAnimator hideAnimator;

    public ClearTextEndIconDelegate(com.google.android.material.textfield.a textInputLayout) {
        super(textInputLayout);
        // Both durations come from the theme, falling back to 100 ms for fades and 150 ms for
        // scaling.
        shortDuration = MaterialMotion3.resolveThemeDuration(textInputLayout.getContext(), AttrIds.motionDurationShort3, ANIMATION_FADE_DURATION);
        mediumDuration = MaterialMotion3.resolveThemeDuration(textInputLayout.getContext(), AttrIds.motionDurationShort3, ANIMATION_SCALE_DURATION);
        linearInterpolator = MaterialMotion3.resolveThemeInterpolator(textInputLayout.getContext(), AttrIds.motionEasingLinearInterpolator, UtilKt.LINEAR_INTERPOLATOR);
        emphasizedInterpolator = MaterialMotion3.resolveThemeInterpolator(textInputLayout.getContext(), AttrIds.motionEasingEmphasizedInterpolator, UtilKt.FAST_OUT_LINEAR_IN_INTERPOLATOR);
    }

    public final void animateIconVisibility(boolean show) {
        // when the icon is already in the requested state the animation is jumped to its end
        boolean wasVisible = endLayout.F() == show;

        // The show branch is skipped while the show set is already running, so repeated calls
        // don't restart it. The hide branch has no such check.
        if (show && !showAnimator.isRunning()) {
            // Cancelling before starting makes the hide animator's end listener fire first, so its
            // a0(false) call comes before the start listener's a0(true).
            hideAnimator.cancel();

            showAnimator.start();
            if (wasVisible) {
                showAnimator.end();
            }
        } else if (!show) {
            showAnimator.cancel();
            hideAnimator.start();
            if (wasVisible) {
                hideAnimator.end();
            }
        }
    }

    public final ValueAnimator createFadeAnimator(float... values) {
        // The values are alpha keyframes, such as 0 to 1 for showing and 1 to 0 for hiding.
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(values);

        fadeAnimator.setInterpolator(linearInterpolator);
        fadeAnimator.setDuration(shortDuration);
        fadeAnimator.addUpdateListener(this::setAlphaFromAnimator);

        return fadeAnimator;
    }

    public final ValueAnimator createScaleAnimator() {
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(ANIMATION_SCALE_FROM_VALUE, ANIMATION_SCALE_TO_VALUE);

        scaleAnimator.setInterpolator(emphasizedInterpolator);
        scaleAnimator.setDuration(mediumDuration);
        scaleAnimator.addUpdateListener(this::setScaleFromAnimator);

        return scaleAnimator;
    }

    public final void initAnimators() {
        ValueAnimator scaleAnimator = createScaleAnimator();
        ValueAnimator fadeAnimator = createFadeAnimator(0.0F, 1.0F);

        showAnimator = new AnimatorSet();
        // Scale and fade run in parallel under one set, so cancel() and isRunning() treat them as
        // a unit.
        showAnimator.playTogether(scaleAnimator, fadeAnimator);
        showAnimator.addListener(
            new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    endLayout.a0(true);
                }
            });
        hideAnimator = createFadeAnimator(1.0F, 0.0F);
        hideAnimator.addListener(
            new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endLayout.a0(false);
                }
            });
    }

    public final void setAlphaFromAnimator(ValueAnimator animator) {
        // The animated value is a boxed Float because every animator here comes from
        // ValueAnimator.ofFloat.
        float alpha = (float) animator.getAnimatedValue();

        endIconView.setAlpha(alpha);
    }

    public final void setScaleFromAnimator(ValueAnimator animator) {
        float scale = (float) animator.getAnimatedValue();

        // X and Y get the same factor, so the icon grows uniformly.
        endIconView.setScaleX(scale);
        endIconView.setScaleY(scale);
    }

    public final void onClearClick(View view) {
        // Without an attached edit text, a click does nothing at all.
        if (editText == null) {
            return;
        }

        Editable text = editText.getText();

        // A null Editable is skipped, but updateEndIconAfterClear() still runs.
        if (text != null) {
            text.clear();
        }

        updateEndIconAfterClear();
    }

    public final void onFocusChanged(View view, boolean hasFocus) {
        animateIconVisibility(isIconNeeded());
    }

    public final void showIcon() {
        animateIconVisibility(true);
    }

    public final boolean isIconNeeded() {
        // True only when an edit text is attached, the edit text or the icon has focus, and there
        // is at least one character. For example, a focused but empty field gives false.
        return editText != null
            && (editText.hasFocus() || endIconView.hasFocus())
            && editText.getText().length() > 0;
    }

    @Override
    public void onTextChanged(Editable s) {
        // Text changes animate only while endLayout.w() returns null; setIconChecked() uses the
        // opposite condition.
        if (endLayout.w() != null) {
            return;
        }

        animateIconVisibility(isIconNeeded());
    }

    @Override
    public int getIconContentDescription() {
        return StringIds.clear_text_end_icon_content_description;
    }

    @Override
    public int getIconDrawable() {
        return DrawableIds3.mtrl_ic_cancel;
    }

    @Override
    public View.OnFocusChangeListener getFocusListener() {
        return focusChangeListener;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public View.OnFocusChangeListener getEditTextFocusListener() {
        return focusChangeListener;
    }

    @Override
    public void setEditText(EditText newEditText) {
        editText = newEditText;
        // Sets the starting visibility directly, without animation, from the new edit text's focus
        // and content.
        textInputLayout.setEndIconVisible(isIconNeeded());
    }

    @Override
    public void setIconChecked(boolean checked) {
        if (endLayout.w() == null) {
            return;
        }

        animateIconVisibility(checked);
    }

    @Override
    public void activate() {
        // Must run before any visibility change, because animateIconVisibility() dereferences both
        // animators.
        initAnimators();
    }

    @Override
    public void postIconUpdate() {
        if (editText != null) {
            // Posting defers showIcon() to a later turn of the edit text's UI thread queue.
            editText.post(this::showIcon);
        }
    }
}
