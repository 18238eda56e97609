/*
 * Checks in the constructor, once, whether the window already has the translucent-status flag on
 * KitKat or later. Only then does it add a hidden tint view, as tall as the status bar, at the top
 * of the decor view. So the flag must be set before the manager is made. After that,
 * setStatusBarTintEnabled shows or hides the view and setStatusBarTintColor paints it, and both do
 * nothing when the flag was missing.
 */
package com.cylelio.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the area under a translucent status bar (KitKat and later) with a view laid over the
 * top of the window's decor view.
 */
public class SystemBarTintManager {
    private final SystemBarConfig mConfig;
    /**
     * When this is false the tint view is null, which is why every setter checks this flag first.
     */
    private boolean mStatusBarAvailable;
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        mConfig = new SystemBarConfig(activity.getResources());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mStatusBarAvailable = (win.getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }
        if (mStatusBarAvailable) {
            ViewGroup decorView = (ViewGroup) win.getDecorView();
            mStatusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
            params.gravity = Gravity.TOP;
            mStatusBarTintView.setLayoutParams(params);
            // The view stays hidden until setStatusBarTintEnabled(true).
            mStatusBarTintView.setVisibility(View.GONE);
            // Added last to the decor view, so it draws over the top of the content.
            decorView.addView(mStatusBarTintView);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintColor(int color) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setBackgroundColor(color);
        }
    }

    /** Dark status bar icons exist only on some vendor systems; nothing to do here. */
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    /** Sizes of the system bars. */
    public static class SystemBarConfig {
        private final int mStatusBarHeight;

        private SystemBarConfig(Resources res) {
            // Looks up the platform dimension by name. getIdentifier returns 0 when no such
            // resource exists.
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            mStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }
    }
}
