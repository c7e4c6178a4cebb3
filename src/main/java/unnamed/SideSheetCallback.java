/*
 * Supplies horizontal offsets and edge tests for a side sheet anchored to the left edge of its
 * parent, each computed from values the SideSheetBehavior returns. Offsets are left positions of
 * the sheet. calculateSlideOffset maps a left position linearly from the hidden offset (0) to the
 * expanded offset (1).
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetCallback extends SheetDelegate {
    public final SideSheetBehavior sheet;

    public SideSheetCallback(SideSheetBehavior sideSheetBehavior) {
        this.sheet = sideSheetBehavior;
    }

    @Override
    public final int getSheetMargin() {
        return this.sheet.k0();
    }

    @Override
    public final int getExpandedOffset() {
        // Clamped at zero so the expanded position is never left of the parent's edge.
        return Math.max(0, this.sheet.m0() + this.sheet.k0());
    }

    @Override
    public final int getHiddenOffset() {
        return -this.sheet.d0() - this.sheet.k0();
    }

    @Override
    public final int getOffscreenOffset() {
        return -this.sheet.d0();
    }

    @Override
    public final int getOuterEdge(View view) {
        return view.getRight() + this.sheet.k0();
    }

    @Override
    public final int getParentEdge(CoordinatorLayout coordinatorLayout) {
        return coordinatorLayout.getLeft();
    }

    @Override
    public final int getOuterMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.leftMargin;
    }

    @Override
    public final int getInnerMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.leftMargin;
    }

    @Override
    public final int getSheetEdge() {
        return 1;
    }

    @Override
    public final float calculateSlideOffset(int left) {
        // Example: with the hidden offset at -300 and the expanded offset at 0, a left of -150
        // gives (−150+300)/300 = 0.5.
        float hiddenOffset = getHiddenOffset();
        return (left - hiddenOffset) / (getExpandedOffset() - hiddenOffset);
    }

    @Override
    public final boolean isBeyondHideThreshold(View view, float velocity) {
        // Projects the left position forward by velocity times a behavior value and hides when the
        // absolute result exceeds another behavior value.
        return Math.abs(((float) view.getLeft()) + (this.sheet.i0() * velocity)) > ((float) this.sheet.j0());
    }

    @Override
    public final boolean isExpandingVelocity(float velocity) {
        // Positive velocity moves the sheet rightward, away from the left edge, so it counts as
        // expanding.
        return velocity > 0.0f;
    }

    @Override
    public final boolean isCloserToHidden(View view) {
        // The right edge is compared with half the span between the hidden and expanded offsets,
        // using integer division.
        return view.getRight() < (getExpandedOffset() - getHiddenOffset()) / 2;
    }

    @Override
    public final boolean isSwipeSignificant(float velocityX, float velocityY) {
        // A swipe counts only if it is mainly horizontal and faster than the behavior's limit.
        return SwipeUtils.isHorizontalSwipe(velocityX, velocityY) && Math.abs(velocityX) > ((float) this.sheet.o0());
    }

    @Override
    public final void updateOuterMarginIfNeeded(ViewGroup.MarginLayoutParams marginLayoutParams, int position, int margin) {
        // The margin is updated only while position is at most the behavior's limit.
        if (position <= this.sheet.n0()) {
            marginLayoutParams.leftMargin = margin;
        }
    }

    @Override
    public final void setOuterMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int margin) {
        marginLayoutParams.leftMargin = margin;
    }
}
