/*
 * Shows a dialog built from settings gathered by the nested Builder, which build() passes to the
 * constructor. The builder is held rather than copied, and onCreate reads it to lay out the views:
 * a title, a message, an optional custom view and a row of buttons, stacked vertically in that
 * order. Clicks on the buttons come back to onClick. It tells the two buttons apart by comparing
 * the clicked view with the references stored during onCreate, then calls the matching
 * ButtonCallback method.
 */
package com.cylelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Card dialog with an optional title, message, custom view and up to two text buttons, built in
 * code. A button calls the callback and then dismisses the dialog. A custom view fills the dialog.
 */
public class MaterialDialog extends Dialog implements View.OnClickListener {
    /**
     * Read again in onCreate and onClick, so any setter called on the builder before the dialog is
     * first created still takes effect.
     */
    private final Builder mBuilder;
    /**
     * Each button stays null when its text was never set, because button() returns null for null
     * text.
     */
    private TextView mPositiveButton;
    private TextView mNegativeButton;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        // Cancelability is the only setting applied at construction; everything else is applied in
        // onCreate.
        setCancelable(builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView further down, since a window feature cannot be requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context ctx = getContext();
        int pad = dp(24);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        if (mBuilder.title != null) {
            TextView title = text(mBuilder.title, 20, Color.BLACK);
            title.setPadding(pad, pad, pad, dp(8));
            root.addView(title);
        }
        if (mBuilder.content != null) {
            TextView content = text(mBuilder.content, 16, Color.DKGRAY);
            // The title's own bottom padding of 8 dp already separates it from the message, so the
            // message gets a top padding only when there is no title.
            content.setPadding(pad, mBuilder.title == null ? pad : 0, pad, pad);
            root.addView(content);
        }
        if (mBuilder.customView != null) {
            View custom = mBuilder.customView;
            // The wrapper lets a custom view taller than the screen scroll inside the window
            // instead of being cut off.
            if (mBuilder.wrapInScroll) {
                ScrollView scroll = new ScrollView(ctx);
                scroll.addView(custom);
                custom = scroll;
            }
            root.addView(custom, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (mBuilder.positiveText != null || mBuilder.negativeText != null) {
            LinearLayout buttons = new LinearLayout(ctx);
            buttons.setGravity(Gravity.END);
            buttons.setPadding(dp(8), 0, dp(8), dp(8));
            // The negative button is added first, so it sits to the left of the positive one, and
            // END gravity pushes both to the right. When only one text is set, only that button is
            // created.
            mNegativeButton = button(buttons, mBuilder.negativeText, Color.GRAY);
            mPositiveButton = button(buttons, mBuilder.positiveText, mBuilder.positiveColor);
            root.addView(buttons);
        }
        // When the custom view is the only child, the root gets no card background and the custom
        // view supplies its own look. A custom view plus a title makes two children, so the white
        // card is drawn.
        if (mBuilder.customView == null || root.getChildCount() > 1) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(2));
            root.setBackgroundDrawable(bg);
        }
        setContentView(root);
        Window window = getWindow();
        // The transparent window background lets the rounded corners of the card, or the custom
        // view's own edges, show through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is 90% of the screen width, with the multiplication done before the division.
        // For example, 1080 px gives 972 px.
        window.setLayout(ctx.getResources().getDisplayMetrics().widthPixels * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView text(CharSequence s, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        // Sizes are given in sp, so the text follows the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    private TextView button(LinearLayout parent, CharSequence s, int color) {
        if (s == null) {
            return null;
        }
        TextView tv = text(s, 15, color);
        tv.setPadding(dp(16), dp(12), dp(16), dp(12));
        tv.setOnClickListener(this);
        parent.addView(tv);
        return tv;
    }

    private int dp(int v) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 2 dp at density
        // 1.75 gives 3.5 + 0.5 = 4 px.
        return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses the dialog, even with no callback. The callback runs before dismiss,
        // while the dialog is still showing.
        if (mBuilder.callback != null) {
            if (v == mPositiveButton) {
                mBuilder.callback.onPositive(this);
            } else if (v == mNegativeButton) {
                mBuilder.callback.onNegative(this);
            }
        }
        dismiss();
    }

    /** Button handlers; override the ones needed. */
    public static abstract class ButtonCallback {
        /**
         * Both handlers are empty, so a subclass that overrides one leaves the other button simply
         * closing the dialog.
         */
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        /**
         * This colour is used for the positive button unless positiveColor(int) replaces it with a
         * colour resolved from a resource.
         */
        protected int positiveColor = Color.parseColor("#2196F3");
        protected ButtonCallback callback;
        protected View customView;
        protected boolean wrapInScroll;
        protected boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        /** @param colorRes a colour resource id */
        public Builder positiveColor(int colorRes) {
            // The argument is looked up as a resource id, and getColor throws
            // Resources.NotFoundException for an id that does not exist.
            this.positiveColor = context.getResources().getColor(colorRes);
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            // The scroll flag is read only when the view is not null.
            this.wrapInScroll = wrapInScrollView;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /**
         * Each call builds and shows a new dialog, so calling it twice gives two dialogs.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
