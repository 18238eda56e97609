// Stand-in for handmark's Android-PullToRefresh: the indicator above or below the list. Hidden while
// idle; shows the pull, release or refreshing label, with the last-updated label under it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

class LoadingLayout extends TextView implements ILoadingLayout {

    private CharSequence lastUpdatedLabel;
    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;
    private CharSequence shownLabel;

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setVisibility(View.GONE);
    }

    /** Shows the release label once the pull has gone far enough, the pull label before. */
    void pulled(boolean farEnough) {
        show(farEnough ? releaseLabel : pullLabel);
    }

    void refreshing() {
        show(refreshingLabel);
    }

    void hide() {
        setVisibility(View.GONE);
    }

    private void show(CharSequence label) {
        shownLabel = label;
        if (TextUtils.isEmpty(lastUpdatedLabel)) {
            setText(label);
        } else {
            setText(TextUtils.concat(label == null ? "" : label, "\n", lastUpdatedLabel));
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
        if (getVisibility() == View.VISIBLE) {
            show(shownLabel);
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }
}
