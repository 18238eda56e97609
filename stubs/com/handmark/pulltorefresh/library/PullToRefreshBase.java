// Stand-in for handmark's Android-PullToRefresh: a vertical layout holding the refreshable view
// between two indicators. A drag down while the view shows its start, or up while it shows its end,
// that travels past a threshold and is released calls the listener (as the mode allows) and shows
// the refreshing label until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel, in dp, that turns a pull into a refresh. */
    private static final int PULL_THRESHOLD_DP = 64;

    private static final int IDLE = 0;
    private static final int PULLING_START = 1;
    private static final int PULLING_END = 2;
    private static final int REFRESHING = 3;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private int state = IDLE;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row at the top (or has none). */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last row at the bottom (or has none). */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The labels of the start indicator, the end indicator or both. */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) headerLayout.setLastUpdatedLabel(label);
                if (includeEnd) footerLayout.setLastUpdatedLabel(label);
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) headerLayout.setPullLabel(pullLabel);
                if (includeEnd) footerLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) headerLayout.setRefreshingLabel(refreshingLabel);
                if (includeEnd) footerLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) headerLayout.setReleaseLabel(releaseLabel);
                if (includeEnd) footerLayout.setReleaseLabel(releaseLabel);
            }
        };
    }

    /** Ends the refresh: the indicator goes away and the next pull may start. */
    public void onRefreshComplete() {
        if (state == REFRESHING) {
            state = IDLE;
            headerLayout.hide();
            footerLayout.hide();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            return false;
        case MotionEvent.ACTION_MOVE:
            return startPull(event.getY() - downY);
        default:
            return false;
        }
    }

    /** Gets the drag once it is taken from the view, or all of it when no child took the touch. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            return mode != Mode.DISABLED && state != REFRESHING;
        case MotionEvent.ACTION_MOVE:
            if (startPull(dy)) {
                pulled(dy);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (state == PULLING_START || state == PULLING_END) {
                if (pullDistance(dy) >= threshold) {
                    refresh();
                } else {
                    state = IDLE;
                    headerLayout.hide();
                    footerLayout.hide();
                }
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (state == PULLING_START || state == PULLING_END) {
                state = IDLE;
                headerLayout.hide();
                footerLayout.hide();
            }
            return true;
        default:
            return true;
        }
    }

    /** Starts a pull when the drag passed the touch slop toward an end that the mode and view allow. */
    private boolean startPull(float dy) {
        if (state != IDLE) {
            return state == PULLING_START || state == PULLING_END;
        }
        if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            state = PULLING_START;
        } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            state = PULLING_END;
        } else {
            return false;
        }
        pulled(dy);
        return true;
    }

    private void pulled(float dy) {
        boolean farEnough = pullDistance(dy) >= threshold;
        if (state == PULLING_START) {
            headerLayout.pulled(farEnough);
        } else if (state == PULLING_END) {
            footerLayout.pulled(farEnough);
        }
    }

    private float pullDistance(float dy) {
        return state == PULLING_START ? dy : -dy;
    }

    private void refresh() {
        boolean fromStart = state == PULLING_START;
        state = REFRESHING;
        if (fromStart) {
            headerLayout.refreshing();
        } else {
            footerLayout.refreshing();
        }
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }
}
