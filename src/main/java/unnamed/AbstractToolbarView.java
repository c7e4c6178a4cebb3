/*
 * Base for an action-bar-style container that measures and places children along a horizontal
 * cursor in either text direction, keeps its own content height, and fades itself in and out.
 * animateVisibility cancels any running fade, builds a new alpha animation and hands it to the one
 * shared listener. That listener records the animation as currentAnimation along with its target
 * visibility, makes the view visible when the animation starts, and applies the target only when
 * the animation ends without being cancelled. Touch and hover events are always reported as
 * handled, so they stop at this view.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;

public abstract class AbstractToolbarView  extends ViewGroup {
    public final VisibilityListener listener = new VisibilityListener();
    public final Context context;
    public androidx.appcompat.widget.a actionMenu;
    public ActionMenuView actionMenuView;
    public ViewAnimation currentAnimation;
    public int contentHeight;
    public boolean touchInProgress;
    public boolean hoverInProgress;

    public abstract void setContentHeight(int contentHeight);

    public AbstractToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue tv = new TypedValue();
        // The popup theme wraps the context only when the attribute resolves to a real resource
        // id; otherwise the caller's context is used as is.
        if (context.getTheme().resolveAttribute(AppCompatAttr.actionBarPopupTheme, tv, true) && tv.resourceId != 0)
            this.context = new ContextThemeWrapper(context, tv.resourceId);
        else
            this.context = context;
    }

    /**
     * Moves a horizontal cursor forward for left-to-right and backward for right-to-left; e.g.
     * start 100 and diff 40 give 140, or 60 when rtl.
     */
    public static int adjustForDirection(int start, int diff, boolean rtl) {
        if (!rtl)
            return start + diff;
        else
            return start - diff;
    }

    public int measureView(View view, int available, int heightSpec, int padding) {
        // Integer.MIN_VALUE is the bit pattern of MeasureSpec.AT_MOST, so the child may be at most
        // available pixels wide.
        view.measure(MeasureSpec.makeMeasureSpec(available, Integer.MIN_VALUE), heightSpec);
        // Returns the width still free after the child and its padding, floored at zero; e.g. 300
        // available, a 120 child and 8 padding leave 172.
        available = Math.max(0, available - view.getMeasuredWidth() - padding);
        return available;
    }

    public int layoutView(View view, int left, int top, int height, boolean occupied) {
        int width = view.getMeasuredWidth();
        int availableHeight = view.getMeasuredHeight();
        // Centres the child vertically; e.g. height 56 and a 24-high child give an offset of 16.
        int dy = (height - availableHeight) / 2;
        int delta;
        // When occupied, left acts as a right edge and the child extends leftwards, so the cursor
        // moves by minus the width; otherwise the child extends rightwards and the cursor advances
        // by the width.
        if (occupied) {
            view.layout(left - width, top + dy, left, top + dy + availableHeight);
            delta = -width;
        } else {
            view.layout(left, top + dy, left + width, top + dy + availableHeight);
            delta = width;
        }
        return delta;
    }

    public ViewAnimation animateVisibility(int visibility, long duration) {
        // Cancelling first sets the shared listener's cancelled flag, so the old fade's end does
        // not apply its stale target.
        if (currentAnimation != null)
            currentAnimation.cancel();
        ViewAnimation animator;
        if (visibility == View.VISIBLE) {
            // A fade-in that starts from hidden resets alpha to 0, so it begins transparent rather
            // than from whatever alpha was left.
            if (getVisibility() != VISIBLE)
                setAlpha(0f);
            animator = ViewAnimations.animate(this).alpha(1f);
        } else
            animator = ViewAnimations.animate(this).alpha(0f);
        animator.setDuration(duration);
        // The animator is returned without being started; withAnimation marks it as current and
        // remembers the visibility to apply when it ends.
        animator.setListener(listener.withAnimation(animator, visibility));
        return animator;
    }

    public int getAnimatedVisibility() {
        // While a fade runs, this reports the visibility the fade is heading to rather than the
        // present one.
        return currentAnimation != null ? listener.targetVisibility : getVisibility();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the height from the theme's actionBarStyle, giving 0 when no height is set.
        TypedArray a = getContext().obtainStyledAttributes(null, AppCompatStyleable.ActionBar, AppCompatAttr.actionBarStyle, 0);
        setContentHeight(a.getLayoutDimension(AppCompatStyleable.ActionBar_height, 0));
        a.recycle();
        if (actionMenu != null)
            actionMenu.F(newConfig);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A new hover sequence clears the flag; if the base class does not handle the enter, later
        // events of that sequence skip it until exit or cancel.
        if (action == MotionEvent.ACTION_HOVER_ENTER)
            hoverInProgress = false;
        if (!hoverInProgress) {
            boolean handled = super.onHoverEvent(event);
            if (action == MotionEvent.ACTION_HOVER_ENTER && !handled)
                hoverInProgress = true;
        }
        if (action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_CANCEL)
            hoverInProgress = false;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Same scheme as hover: an unhandled down makes the rest of the gesture bypass the base
        // class until up or cancel.
        if (action == MotionEvent.ACTION_DOWN)
            touchInProgress = false;
        if (!touchInProgress) {
            boolean handled = super.onTouchEvent(event);
            if (action == MotionEvent.ACTION_DOWN && !handled)
                touchInProgress = true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            touchInProgress = false;
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change cancels the running fade, so setting the visibility the view already
        // has leaves an animation running.
        if (visibility != getVisibility()) {
            if (currentAnimation != null)
                currentAnimation.cancel();
            super.setVisibility(visibility);
        }
    }

    public class VisibilityListener implements ViewAnimationListener {
        public int targetVisibility;
        public boolean cancelled = false;

        @Override
        public void onAnimationEnd(View view) {
            if (cancelled)
                return;
            currentAnimation = null;
            // Goes to the base setter directly, skipping this class's override and its cancel
            // step.
            AbstractToolbarView.super.setVisibility(targetVisibility);
        }

        @Override
        public void onAnimationCancel(View view) {
            cancelled = true;
        }

        @Override
        public void onAnimationStart(View view) {
            // Visible at the start so a fade-out can be seen; it also clears any cancel flag left
            // from an earlier animation.
            AbstractToolbarView.super.setVisibility(VISIBLE);
            cancelled = false;
        }

        public VisibilityListener withAnimation(ViewAnimation animator, int targetVisibility) {
            currentAnimation = animator;
            this.targetVisibility = targetVisibility;
            return this;
        }
    }
}
