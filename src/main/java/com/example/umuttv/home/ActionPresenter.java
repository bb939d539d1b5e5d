/*
 * Builds and fills the pill-shaped text buttons of a Leanback row. onCreateViewHolder makes a
 * focusable vertical LinearLayout holding a title and a subtitle, each marked with a tag.
 * onBindViewHolder finds those two views by tag and copies the text from an ActionCardItem. Focus
 * alone drives the look: each focus change swaps the background and animates the scale.
 */
package com.example.umuttv.home;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.example.umuttv.common.TvFonts;

public class ActionPresenter extends Presenter {
    private static final int FOCUS_GREEN = Color.parseColor("#00A854");

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout root = new LinearLayout(parent.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setPadding(30, 14, 30, 14);
        root.setBackground(buildBackground(Color.parseColor("#333333"), false));
        // Sizes and padding are raw pixels, not dp: the card is 230 by 82 px, which leaves 54 px
        // of inner height after the 14 px top and bottom padding.
        root.setLayoutParams(new ViewGroup.LayoutParams(230, 82));
        // A new drawable is built on every focus change. Focused gives a green fill, a 2 px white
        // stroke and a scale of 1.05 over 120 ms; unfocused returns to the #333333 fill, no stroke
        // and a scale of 1.
        root.setOnFocusChangeListener((view, hasFocus) -> {
            view.setBackground(buildBackground(hasFocus ? FOCUS_GREEN : Color.parseColor("#333333"), hasFocus));
            view.animate()
                    .scaleX(hasFocus ? 1.05f : 1f)
                    .scaleY(hasFocus ? 1.05f : 1f)
                    .setDuration(120)
                    .start();
        });

        TextView titleView = new TextView(parent.getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setMaxLines(1);
        titleView.setTag("title");

        TextView subtitleView = new TextView(parent.getContext());
        subtitleView.setTextColor(Color.parseColor("#DDDDDD"));
        subtitleView.setTextSize(14);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setMaxLines(1);
        subtitleView.setTag("subtitle");

        // Both rows have zero height and weight 1, so they split the 54 px inner height evenly at
        // 27 px each.
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(subtitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Any item that is not an ActionCardItem throws ClassCastException here.
        ActionCardItem card = (ActionCardItem) item;
        LinearLayout root = (LinearLayout) viewHolder.view;
        // These lookups depend on the tags set in onCreateViewHolder; if a tag changes in one
        // place only, findViewWithTag returns null.
        TextView titleView = root.findViewWithTag("title");
        TextView subtitleView = root.findViewWithTag("subtitle");
        titleView.setText(card.getTitle());
        subtitleView.setText(card.getSubtitle());
        TvFonts.INSTANCE.apply(titleView, true);
        TvFonts.INSTANCE.apply(subtitleView, false);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    /**
     * A corner radius of 40 on an 82 px card gives an almost full pill; a stroke width of 0 means
     * no border.
     */
    private static GradientDrawable buildBackground(int color, boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(40);
        drawable.setStroke(focused ? 2 : 0, Color.WHITE);
        return drawable;
    }
}
