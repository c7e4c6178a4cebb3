/*
 * Drives a back-gesture shrink of a bottom container view, using targetView, the durations and
 * interpolateProgress from BackAnimationHelper. While the gesture progresses, the view shrinks by
 * at most two fixed pixel distances. When the gesture ends, the view either slides down out of
 * sight or animates back to full scale. onBackStarted goes through the base start call first.
 * onBackProgressed and startScaleAnimation act only when the base update or cancel call returns
 * non-null.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class BottomContainerBackHelper extends BackAnimationHelper {

    /**
     * Pixel amount the width may shrink by at full progress, read once from a dimension resource
     * and turned into a scale fraction by dividing it by the current width.
     */
    public final float maxScaleXDistance;

    public final float maxScaleYDistance;

    public BottomContainerBackHelper(View view) {
        super(view);
        Resources resources = view.getResources();
        this.maxScaleXDistance = resources.getDimension(Dimens.m3_back_progress_bottom_container_max_scale_x_distance);
        this.maxScaleYDistance = resources.getDimension(Dimens.m3_back_progress_bottom_container_max_scale_y_distance);
    }

    /**
     * Builds, without starting, an animation back to scale 1 for the view and for the Y scale of
     * each direct child, so the children's counter-scaling from updateScale is undone too.
     */
    public final Animator createScaleAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, View.SCALE_X, 1.0f),
                ObjectAnimator.ofFloat(targetView, View.SCALE_Y, 1.0f));
        View view = targetView;
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                animatorSet.playTogether(ObjectAnimator.ofFloat(viewGroup.getChildAt(i), View.SCALE_Y, 1.0f));
            }
        }
        animatorSet.setInterpolator(new BackInterpolator());
        return animatorSet;
    }

    public void animateDismiss(BackProgressEvent backEvent, Animator.AnimatorListener animatorListener) {
        // Slides down by the visible height, layout height times current Y scale, so a 200 px view
        // shrunk to 0.9 moves 180 px.
        float height = targetView.getHeight() * targetView.getScaleY();
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(targetView, View.TRANSLATION_Y, height);
        ofFloat.setInterpolator(new BackInterpolator());
        // Duration is interpolated between hideDurationMax and hideDurationMin by how far the
        // gesture had progressed.
        ofFloat.setDuration(MathUtil.lerpInt(hideDurationMax, hideDurationMin, backEvent.getProgress()));
        ofFloat.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // After the slide, translation and scale are reset so the view ends in its
                // untransformed state.
                targetView.setTranslationY(0.0f);
                updateScale(0.0f);
            }
        });
        if (animatorListener != null) {
            ofFloat.addListener(animatorListener);
        }
        ofFloat.start();
    }

    public void animateRestore(BackProgressEvent backEvent, Animator.AnimatorListener animatorListener) {
        Animator createScaleAnimator = createScaleAnimator();
        createScaleAnimator.setDuration(MathUtil.lerpInt(hideDurationMax, hideDurationMin, backEvent.getProgress()));
        if (animatorListener != null) {
            createScaleAnimator.addListener(animatorListener);
        }
        createScaleAnimator.start();
    }

    public void onBackProgressed(BackProgressEvent backEvent) {
        if (super.onUpdateBackEvent(backEvent) == null) {
            return;
        }
        updateScale(backEvent.getProgress());
    }

    public void onBackStarted(BackProgressEvent backEvent) {
        super.onStartBackEvent(backEvent);
    }

    public void startScaleAnimation() {
        // Restores only when the base cancel call returns non-null, and uses the fixed
        // cancelDuration rather than a progress-based one.
        if (super.onCancelBackEvent() == null) {
            return;
        }
        Animator createScaleAnimator = createScaleAnimator();
        createScaleAnimator.setDuration(cancelDuration);
        createScaleAnimator.start();
    }

    public void updateScale(float progress) {
        float width;
        float interpolated = interpolateProgress(progress);
        float viewWidth = targetView.getWidth();
        float height = targetView.getHeight();
        // Skips views that are not laid out yet, which also keeps the divisions below away from a
        // zero size.
        if (viewWidth <= 0.0f || height <= 0.0f) {
            return;
        }
        // Shrink distances become scale fractions: a 40 px maximum on a 400 px wide view gives
        // scaleX 1 - 0.1 = 0.9 at full progress.
        float maxScaleX = this.maxScaleXDistance / viewWidth;
        float maxScaleY = this.maxScaleYDistance / height;
        float scaleXDelta = MathUtil.lerp(0.0f, maxScaleX, interpolated);
        float scaleYDelta = MathUtil.lerp(0.0f, maxScaleY, interpolated);
        float scaleX = 1.0f - scaleXDelta;
        float scaleY = 1.0f - scaleYDelta;
        targetView.setScaleX(scaleX);
        // The pivot sits on the bottom edge, so the container shrinks toward its bottom and its
        // top edge moves down.
        targetView.setPivotY(height);
        targetView.setScaleY(scaleY);
        View view = targetView;
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                // Each child pivots on the parent's top, and its Y scale is set to scaleX/scaleY
                // so its net vertical scale equals the horizontal one; for example, 0.9/0.95 gives
                // about 0.947.
                childAt.setPivotY(-childAt.getTop());
                // Guards the division; a zero Y scale falls back to 1 for the children.
                if (scaleY != 0.0f) {
                    width = scaleX / scaleY;
                } else {
                    width = 1.0f;
                }
                childAt.setScaleY(width);
            }
        }
    }
}
