/*
 * Checks under Robolectric that the dialog builder's positive and negative buttons each run the
 * matching ButtonCallback method and leave the dialog closed. It also checks that the positive
 * text takes the configured colour and that a custom view ends up in the dialog's own window.
 * Buttons are found by their label through a depth-first walk of the window's views.
 */
package com.cylelio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaterialDialogTest {

    /** A button runs its callback and closes the dialog, even when the callback does not. */
    @Test
    public void buttonsCallBackAndDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                calls.add("positive");
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                calls.add("negative");
            }
        };
        // A fresh dialog for each label, so each click lands on a showing dialog; the array order
        // fixes the order expected in calls.
        for (String label : new String[] { "确定", "取消" }) {
            MaterialDialog dialog = new MaterialDialog.Builder(activity).title("删除路线信息").content("确定删除?")
                    .positiveColor(android.R.color.holo_red_dark).positiveText("确定").negativeText("取消")
                    .callback(callback).show();
            TextView button = find(dialog.getWindow().getDecorView(), label);
            if (label.equals("确定")) {
                // positiveColor is given a colour resource id, so the expected value is that
                // resource resolved to a colour.
                assertEquals(activity.getResources().getColor(android.R.color.holo_red_dark), button.getCurrentTextColor());
            }
            button.performClick();
            // Runs the queued main-looper work, such as the dismissal, before isShowing is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        // Exactly one callback per click, in click order; a double call or a missing call changes
        // this string.
        assertEquals("[positive, negative]", calls.toString());

        View custom = new View(activity);
        MaterialDialog dialog = new MaterialDialog.Builder(activity).customView(custom, false).cancelable(false).build();
        dialog.show();
        assertTrue(dialog.isShowing());
        // The custom view's root being this dialog's decor view shows it was attached inside this
        // dialog's window.
        assertSame(dialog.getWindow().getDecorView(), custom.getRootView());
    }

    /**
     * Pre-order depth-first search that returns the first match, or null when nothing matches.
     * contentEquals accepts any CharSequence, including styled text.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
