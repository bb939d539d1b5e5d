/*
 * Builds fixed-size Leanback cards for QuickActionItem rows, each a vertical stack of an icon and
 * a single-line bold title. onCreateViewHolder creates the views once and tags the children by
 * string, and onBindViewHolder later finds them by those tags. Binding stores the item as the
 * root's tag so the focus listener can rebuild the item's gradient background. When focused, the
 * card gets a thick green border and scales up slightly. background() creates a new drawable on
 * every call, so cards never share border state.
 */
package com.example.umuttv.home;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.example.umuttv.common.TvFonts;

public class QuickActionPresenter extends Presenter {
    /**
     * These sizes go straight into LayoutParams and padding, so they are raw pixels, not dp.
     */
    private static final int CARD_WIDTH = 214;
    private static final int CARD_HEIGHT = 166;
    private static final int FOCUS_GREEN = Color.parseColor("#00A854");

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout root = new LinearLayout(parent.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setPadding(16, 14, 16, 12);
        root.setLayoutParams(new ViewGroup.LayoutParams(CARD_WIDTH, CARD_HEIGHT));
        // The item tag is null until the first bind, so a card focused before binding only scales
        // and keeps its background.
        root.setOnFocusChangeListener((v, hasFocus) -> {
            QuickActionItem item = (QuickActionItem) v.getTag();
            if (item != null) {
                v.setBackground(background(item, hasFocus));
            }
            // A 1.04 scale turns the 214 px card into about 222.6 px wide. The 120 ms animation
            // also reverses on focus loss.
            v.animate()
                    .scaleX(hasFocus ? 1.04f : 1f)
                    .scaleY(hasFocus ? 1.04f : 1f)
                    .setDuration(120)
                    .start();
        });

        ImageView icon = new ImageView(parent.getContext());
        // String tags let bind and unbind find the children without a custom ViewHolder that holds
        // references.
        icon.setTag("icon");
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(76, 76);
        root.addView(icon, iconLp);

        TextView title = new TextView(parent.getContext());
        title.setTag("title");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(22f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setMaxLines(1);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                42
        );
        titleLp.topMargin = 12;
        root.addView(title, titleLp);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        QuickActionItem qa = (QuickActionItem) item;
        LinearLayout root = (LinearLayout) viewHolder.view;
        root.setTag(qa);
        // Using hasFocus() means a recycled view that still holds focus is rebound with the
        // focused border.
        root.setBackground(background(qa, root.hasFocus()));
        ImageView icon = root.findViewWithTag("icon");
        TextView title = root.findViewWithTag("title");
        icon.setImageResource(qa.getIconRes());
        title.setText(qa.getTitle());
        TvFonts.INSTANCE.apply(title, true);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        LinearLayout root = (LinearLayout) viewHolder.view;
        ImageView icon = root.findViewWithTag("icon");
        // Only the icon is cleared, so the recycled card does not keep the old image. The title is
        // overwritten on the next bind.
        icon.setImageDrawable(null);
    }

    private static GradientDrawable background(QuickActionItem item, boolean focused) {
        GradientDrawable d = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{item.getStartColor(), item.getEndColor()}
        );
        d.setCornerRadius(12f);
        // Focused cards get a 4 px green stroke. Unfocused cards get a 1 px white stroke at alpha
        // 50 of 255, about 20% opacity.
        d.setStroke(focused ? 4 : 1, focused ? FOCUS_GREEN : Color.argb(50, 255, 255, 255));
        return d;
    }
}
