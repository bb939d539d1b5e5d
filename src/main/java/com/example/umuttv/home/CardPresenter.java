/*
 * Builds the poster cards of a Leanback row and fills them from UmutCardItem. onCreateViewHolder
 * stacks an image above an info panel with a title and a subtitle, inside a focusable 270 by 216
 * px column, and tags each view. onBindViewHolder finds the three views by tag, writes the text
 * and starts a poster load through TvImageLoader.loadPoster. onUnbindViewHolder hands that same
 * image view to TvImageLoader.clear, so every bind-time load has a matching clear when the view is
 * recycled.
 */
package com.example.umuttv.home;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.example.umuttv.common.TvFonts;
import com.example.umuttv.common.TvImageLoader;
import com.example.umuttv.common.UiText;

public class CardPresenter extends Presenter {
    private static final int CARD_WIDTH = 270;
    private static final int IMAGE_HEIGHT = 150;
    private static final int INFO_HEIGHT = 66;
    private static final int CARD_BG = Color.parseColor("#1B1B1B");
    private static final int INFO_BG = Color.parseColor("#242424");
    private static final int FOCUS_GREEN = Color.parseColor("#00A854");

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout root = new LinearLayout(parent.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setClipToOutline(false);
        root.setBackground(buildBackground(CARD_BG, false));
        // The card height is the image height plus the info height, 150 + 66 = 216 px, in raw
        // pixels.
        root.setLayoutParams(new ViewGroup.LayoutParams(CARD_WIDTH, IMAGE_HEIGHT + INFO_HEIGHT));
        // On focus the card gets a #333333 fill, a 5 px green border and a scale of 1.035 over 110
        // ms. Losing focus restores the card fill and the 1 px border.
        root.setOnFocusChangeListener((view, hasFocus) -> {
            view.setBackground(buildBackground(hasFocus ? Color.parseColor("#333333") : CARD_BG, hasFocus));
            root.animate()
                    .scaleX(hasFocus ? 1.035f : 1f)
                    .scaleY(hasFocus ? 1.035f : 1f)
                    .setDuration(110)
                    .start();
        });

        ImageView imageView = new ImageView(parent.getContext());
        imageView.setTag("image");
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.DKGRAY);
        root.addView(imageView, new LinearLayout.LayoutParams(CARD_WIDTH, IMAGE_HEIGHT));

        LinearLayout info = new LinearLayout(parent.getContext());
        info.setOrientation(LinearLayout.VERTICAL);
        info.setGravity(Gravity.CENTER_VERTICAL);
        info.setPadding(14, 6, 14, 8);
        info.setBackgroundColor(INFO_BG);

        TextView titleView = new TextView(parent.getContext());
        titleView.setTag("title");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(15);
        titleView.setMaxLines(1);

        TextView subtitleView = new TextView(parent.getContext());
        subtitleView.setTag("subtitle");
        subtitleView.setTextColor(Color.parseColor("#BBBBBB"));
        subtitleView.setTextSize(12);
        subtitleView.setMaxLines(1);

        // Both text lines have zero height and weight 1, so they split the panel's 66 px minus 14
        // px of padding, 52 px, into 26 px each.
        info.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
        ));
        info.addView(subtitleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
        ));
        root.addView(info, new LinearLayout.LayoutParams(CARD_WIDTH, INFO_HEIGHT));
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Any other item type throws ClassCastException here.
        UmutCardItem card = (UmutCardItem) item;
        LinearLayout root = (LinearLayout) viewHolder.view;
        ImageView imageView = root.findViewWithTag("image");
        TextView titleView = root.findViewWithTag("title");
        TextView subtitleView = root.findViewWithTag("subtitle");
        titleView.setText(card.getTitle());
        // A non-blank score replaces the subtitle, with the label from UiText.INSTANCE.t in front;
        // a null or blank score keeps the plain subtitle.
        String subtitle = card.getScore() != null && !card.getScore().isBlank()
                ? UiText.INSTANCE.t("评分 ", "نومۇر ") + card.getScore()
                : card.getSubtitle();
        // The 4K prefix is added before the VIP prefix, so VIP ends up leftmost. A score of 8.5
        // with both flags set shows VIP, then 4K, then the score label and 8.5.
        if (card.is4k()) {
            subtitle = "4K  " + subtitle;
        }
        if (card.getVip() == 1) {
            subtitle = "VIP  " + subtitle;
        }
        subtitleView.setText(subtitle);
        TvFonts.INSTANCE.apply(titleView, false);
        TvFonts.INSTANCE.apply(subtitleView, false);
        // The poster is requested at the 270 by 150 px size of the image slot.
        TvImageLoader.loadPoster(imageView, card.getImageUrl(), CARD_WIDTH, IMAGE_HEIGHT);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        LinearLayout root = (LinearLayout) viewHolder.view;
        TvImageLoader.clear((ImageView) root.findViewWithTag("image"));
    }

    /**
     * Unfocused cards get a faint 1 px #303030 edge; focused cards get a 5 px green border.
     */
    private static GradientDrawable buildBackground(int color, boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(14);
        drawable.setStroke(focused ? 5 : 1, focused ? FOCUS_GREEN : Color.parseColor("#303030"));
        return drawable;
    }
}
