/*
 * A GridLayoutManager whose scrolling can be turned off when it is built: both scroll checks
 * answer false while the flag is false, and otherwise give the parent's answer, which depends on
 * the orientation.
 */
package com.lorvimex.libraryview.modifiedLayoutManager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class ModifiedGridLayoutManager extends GridLayoutManager{

    /**
     * Defaults to true, so the four-argument constructor keeps normal grid scrolling.
     */
    private boolean isScrollEnabled = true;

    public ModifiedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }


    public ModifiedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, boolean isScrollEnabled) {
        super(context, spanCount, orientation, reverseLayout);
        this.isScrollEnabled = isScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Reports support for predictive item animations whatever the scroll flag is.
        return true;
    }
}
