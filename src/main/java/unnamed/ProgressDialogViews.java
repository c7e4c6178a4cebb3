package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The getter and constructor are kept public for binding code.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class ProgressDialogViews {
    /**
     * The root view of this <code>ProgressDialogViews</code>.
     */
    public final View rootView;

    /**
     * The progress bar of the progress dialog.
     */
    public final ProgressBar progressBar;

    /**
     * The text view of the progress dialog.
     */
    public final TextView textView;

    public ProgressDialogViews(
          View rootView,
          ProgressBar progressBar,
          TextView textView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.textView = textView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Inflates the views in the layout.
     *
     * @param inflater the LayoutInflater used to inflate the views.
     * @return a new instance of ProgressDialogViews.
     */
    public static ProgressDialogViews inflate(LayoutInflater inflater) {
        // With no parent, the root's layout params are not resolved against any container.
        return inflateAndAttach(inflater, null, false);
    }

    /**
     * Inflates the views in the layout.
     *
     * @param inflater the LayoutInflater used to inflate the views.
     * @param parent the ViewGroup to be the parent. Or null if no parent.
     * @param attachToParent true to attach the inflated views to the parent.
     * @return a new instance of ProgressDialogViews.
     */
    public static ProgressDialogViews inflateAndAttach(
          LayoutInflater inflater,
          ViewGroup parent,
          boolean attachToParent) {
        // Inflated unattached so that inflate() returns the layout root, not the parent. Attaching
        // is done by hand below.
        View root = inflater.inflate(LayoutIds.nnl_dialog_progress, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        // The views are bound after attaching, so the same root is used either way.
        return bind(root);
    }

    /**
     * Binds the views in the layout to a new instance of ProgressDialogViews.
     *
     * @param rootView the root view of the layout.
     * @return a new instance of ProgressDialogViews.
     */
    public static ProgressDialogViews bind(View rootView) {
        // Both ids must exist in the layout with these types, or the casts fail.
        ProgressBar progressBar = (ProgressBar) ViewFinder.find(rootView, ResourceIds.progressBar);
        TextView textView = (TextView) ViewFinder.find(rootView, ResourceIds.textView);

        return new ProgressDialogViews(
              rootView,
              progressBar,
              textView);
    }
}
