/*
 * Renders a large carousel card from a HeroCarouselItem. The card has a full-width backdrop under
 * gradient scrims, an info column (logo, title, divider, chips, intro and a play pill) and a
 * bottom strip of up to six thumbnails. onCreateViewHolder builds and tags every view once, and
 * bindCarousel finds them by tag and fills them from carousel.selected() and the item list. The
 * bound carousel is kept as the root's tag, and the D-pad key listener reads it: left and right
 * call move, which changes the carousel's selected index and refills the same views in place.
 * onUnbindViewHolder clears that tag and passes every image view to TvImageLoader.clear.
 */
package com.example.umuttv.home;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.example.umuttv.common.TvFonts;
import com.example.umuttv.common.TvImageLoader;
import com.example.umuttv.common.UiText;

public class HeroCardPresenter extends Presenter {
    private static final int CARD_WIDTH = 1880;
    private static final int CARD_HEIGHT = 840;
    private static final int HERO_HEIGHT = 700;
    private static final int THUMB_WIDTH = 330;
    private static final int THUMB_HEIGHT = 138;
    private static final int SELECTED_THUMB_WIDTH = 420;
    private static final int SELECTED_THUMB_HEIGHT = 158;
    private static final int FOCUS_GREEN = Color.parseColor("#00A854");
    private static final int PAGE_BLACK = Color.parseColor("#050505");

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        FrameLayout root = new FrameLayout(parent.getContext());
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setClipToOutline(false);
        // All sizes are raw pixels. The card is 1880 by 840 px, and the backdrop, the left scrim
        // and the info column cover its top 700 px.
        root.setLayoutParams(new ViewGroup.LayoutParams(CARD_WIDTH, CARD_HEIGHT));
        root.setBackgroundColor(PAGE_BLACK);
        // Focus scales the whole card to 1.01 over 120 ms and shows the green focus line. The null
        // check only guards the tag lookup.
        root.setOnFocusChangeListener((view, hasFocus) -> {
            root.animate()
                    .scaleX(hasFocus ? 1.01f : 1.0f)
                    .scaleY(hasFocus ? 1.01f : 1.0f)
                    .setDuration(120)
                    .start();
            View focusLine = root.findViewWithTag("focusLine");
            if (focusLine != null) {
                focusLine.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Left/right D-pad keys cycle through the carousel items.
        root.setOnKeyListener((view, keyCode, event) -> {
            // Events other than key-down are not consumed and go on to default handling.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // The tag is set in onBindViewHolder and cleared in onUnbindViewHolder. Before bind or
            // after unbind, keys are therefore not consumed and focus moves as usual.
            Object tag = view.getTag();
            if (!(tag instanceof HeroCarouselItem)) {
                return false;
            }
            HeroCarouselItem carousel = (HeroCarouselItem) tag;
            // Returning true consumes the key, so left and right never move focus out of a bound
            // card. This holds even when move changes nothing because the carousel has one item.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                move(carousel, root, 1);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                move(carousel, root, -1);
                return true;
            }
            return false;
        });

        ImageView backgroundView = new ImageView(parent.getContext());
        backgroundView.setTag("image");
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundView.setBackgroundColor(Color.parseColor("#1E1E1E"));
        root.addView(backgroundView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                HERO_HEIGHT,
                Gravity.TOP
        ));

        // A horizontal scrim runs from opaque page black at the left edge to transparent at the
        // right, darkening the backdrop behind the info column.
        View leftScrim = new View(parent.getContext());
        leftScrim.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        Color.parseColor("#FF050505"),
                        Color.parseColor("#E6050505"),
                        Color.parseColor("#66050505"),
                        Color.TRANSPARENT
                }
        ));
        root.addView(leftScrim, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                HERO_HEIGHT,
                Gravity.TOP
        ));

        // This 260 px fade blends the bottom into page black. The thumbnail strip is added later,
        // and FrameLayout draws children in the order they were added, so the strip appears on top
        // of the fade.
        View bottomFade = new View(parent.getContext());
        bottomFade.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.TRANSPARENT, Color.parseColor("#EE050505"), PAGE_BLACK}
        ));
        root.addView(bottomFade, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                260,
                Gravity.BOTTOM
        ));

        LinearLayout info = new LinearLayout(parent.getContext());
        info.setOrientation(LinearLayout.VERTICAL);
        info.setGravity(Gravity.CENTER_VERTICAL);
        // The column is 700 px tall with 158 px of bottom padding, so its content ends by 542 px.
        // That is above the thumbnail strip, which starts at 840 − 178 = 662 px.
        info.setPadding(82, 18, 0, 158);

        ImageView logoView = new ImageView(parent.getContext());
        logoView.setTag("logo");
        logoView.setScaleType(ImageView.ScaleType.FIT_START);
        info.addView(logoView, new LinearLayout.LayoutParams(460, 148));

        TextView titleView = new TextView(parent.getContext());
        titleView.setTag("title");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(50);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setMaxLines(2);
        info.addView(titleView, new LinearLayout.LayoutParams(620, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(parent.getContext());
        divider.setTag("divider");
        divider.setBackgroundColor(Color.parseColor("#D8D8D8"));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(430, 2);
        dividerParams.topMargin = 10;
        dividerParams.bottomMargin = 12;
        info.addView(divider, dividerParams);

        LinearLayout chips = new LinearLayout(parent.getContext());
        chips.setTag("chips");
        chips.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams chipsParams = new LinearLayout.LayoutParams(720, 46);
        chipsParams.topMargin = 14;
        info.addView(chips, chipsParams);

        TextView introView = new TextView(parent.getContext());
        introView.setTag("intro");
        introView.setTextColor(Color.parseColor("#E6FFFFFF"));
        introView.setTextSize(20);
        introView.setLineSpacing(2, 1.05f);
        introView.setMaxLines(4);
        LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(620, 118);
        introParams.topMargin = 18;
        info.addView(introView, introParams);

        TextView playView = new TextView(parent.getContext());
        playView.setTag("play");
        // The play label, its pill and its font are set once here, so they stay the same for every
        // bound item.
        playView.setText(UiText.INSTANCE.t("▶  播放", "▶  قويۇش"));
        playView.setTextColor(Color.WHITE);
        playView.setTextSize(22);
        playView.setTypeface(Typeface.DEFAULT_BOLD);
        playView.setGravity(Gravity.CENTER);
        playView.setBackground(pill(FOCUS_GREEN));
        TvFonts.INSTANCE.apply(playView, true);
        LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(164, 54);
        playParams.topMargin = 18;
        info.addView(playView, playParams);

        root.addView(info, new FrameLayout.LayoutParams(
                760,
                HERO_HEIGHT,
                Gravity.TOP | Gravity.START
        ));

        LinearLayout thumbnails = new LinearLayout(parent.getContext());
        thumbnails.setTag("thumbBar");
        thumbnails.setOrientation(LinearLayout.HORIZONTAL);
        thumbnails.setGravity(Gravity.CENTER_VERTICAL);
        thumbnails.setPadding(0, 0, 0, 0);
        // The six thumbnail slots are created once. Slot 0 starts at the selected size and every
        // other slot at the normal size. Binding gives the selected slot the selected size.
        for (int i = 0; i < 6; i++) {
            FrameLayout item = new FrameLayout(parent.getContext());
            // bindCarousel and onUnbindViewHolder look up the frames and images by exactly these
            // names, thumbFrame0 to thumbFrame5 and thumb0 to thumb5.
            item.setTag("thumbFrame" + i);
            item.setBackground(thumbBackground(i == 0));
            ImageView thumb = new ImageView(parent.getContext());
            thumb.setTag("thumb" + i);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(thumb, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(
                    i == 0 ? SELECTED_THUMB_WIDTH : THUMB_WIDTH,
                    i == 0 ? SELECTED_THUMB_HEIGHT : THUMB_HEIGHT
            );
            thumbParams.rightMargin = 14;
            thumbnails.addView(item, thumbParams);
        }
        root.addView(thumbnails, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                178,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        ));

        View focusLine = new View(parent.getContext());
        focusLine.setTag("focusLine");
        // The line starts hidden, and only the focus listener shows it. It is as wide as a
        // selected thumbnail and sits at the bottom center, like the strip.
        focusLine.setVisibility(View.INVISIBLE);
        focusLine.setBackgroundColor(FOCUS_GREEN);
        root.addView(focusLine, new FrameLayout.LayoutParams(
                SELECTED_THUMB_WIDTH,
                5,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        ));
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        FrameLayout root = (FrameLayout) viewHolder.view;
        // An item of another type leaves the root's tag and views as the previous bind left them.
        if (!(item instanceof HeroCarouselItem)) {
            return;
        }
        HeroCarouselItem carousel = (HeroCarouselItem) item;
        // The carousel is stored on the root so the key listener can reach it from the view alone.
        root.setTag(carousel);
        bindCarousel(root, carousel);
    }

    private static void bindCarousel(FrameLayout root, HeroCarouselItem carousel) {
        // With no selected card the method returns before touching any view, so text, images and
        // thumbnails keep whatever the previous bind put there.
        UmutCardItem card = carousel.selected();
        if (card == null) {
            return;
        }
        ImageView backgroundView = root.findViewWithTag("image");
        ImageView logoView = root.findViewWithTag("logo");
        TextView titleView = root.findViewWithTag("title");
        LinearLayout chips = root.findViewWithTag("chips");
        TextView introView = root.findViewWithTag("intro");

        titleView.setText(card.getTitle());
        // A null or blank intro falls back to the subtitle.
        introView.setText(card.getIntro() == null || card.getIntro().isBlank() ? card.getSubtitle() : card.getIntro());
        TvFonts.INSTANCE.apply(titleView, true);
        TvFonts.INSTANCE.apply(introView, false);
        bindChips(chips, card);
        TvImageLoader.loadHero(backgroundView, card.getImageUrl(), CARD_WIDTH, HERO_HEIGHT);
        // A missing logo is set to GONE, so it takes no space in the column. A present logo is
        // fitted inside a 420 by 118 px box, which is smaller than its 460 by 148 px slot.
        if (card.getLogoUrl() != null && !card.getLogoUrl().isBlank()) {
            logoView.setVisibility(View.VISIBLE);
            TvImageLoader.loadInside(logoView, card.getLogoUrl(), 420, 118);
        } else {
            logoView.setVisibility(View.GONE);
            TvImageLoader.clear(logoView);
        }

        // Slots are matched to items by index: slots past the item count are hidden, and items
        // past the sixth get no thumbnail. Example with 4 items and selected index 2: slots 0, 1
        // and 3 are 330 by 138 px at alpha 0.58, slot 2 is 420 by 158 px with a green border at
        // full alpha, and slots 4 and 5 are GONE.
        for (int i = 0; i < 6; i++) {
            ImageView thumb = root.findViewWithTag("thumb" + i);
            FrameLayout frame = root.findViewWithTag("thumbFrame" + i);
            UmutCardItem thumbCard = i < carousel.getItems().size() ? carousel.getItems().get(i) : null;
            if (thumb == null || frame == null) {
                continue;
            }
            if (thumbCard == null) {
                frame.setVisibility(View.GONE);
                TvImageLoader.clear(thumb);
                continue;
            }
            frame.setVisibility(View.VISIBLE);
            boolean selected = i == carousel.getSelectedIndex();
            frame.setBackground(thumbBackground(selected));
            // The frame's own layout params are changed and then set back with setLayoutParams,
            // which requests a new layout at the new size.
            ViewGroup.LayoutParams frameParams = frame.getLayoutParams();
            frameParams.width = selected ? SELECTED_THUMB_WIDTH : THUMB_WIDTH;
            frameParams.height = selected ? SELECTED_THUMB_HEIGHT : THUMB_HEIGHT;
            frame.setLayoutParams(frameParams);
            // The image is requested at the slot's current size, so a slot that gains or loses
            // selection is loaded again at its new size.
            TvImageLoader.loadHero(
                    thumb,
                    thumbCard.getImageUrl(),
                    selected ? SELECTED_THUMB_WIDTH : THUMB_WIDTH,
                    selected ? SELECTED_THUMB_HEIGHT : THUMB_HEIGHT
            );
            thumb.setAlpha(selected ? 1.0f : 0.58f);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        FrameLayout root = (FrameLayout) viewHolder.view;
        // Clearing the tag first makes the key listener ignore keys on this recycled view until
        // the next bind stores a new carousel.
        root.setTag(null);
        TvImageLoader.clear((ImageView) root.findViewWithTag("image"));
        TvImageLoader.clear((ImageView) root.findViewWithTag("logo"));
        for (int i = 0; i < 6; i++) {
            ImageView thumb = root.findViewWithTag("thumb" + i);
            if (thumb != null) {
                TvImageLoader.clear(thumb);
            }
        }
    }

    /**
     * The index wraps at both ends: with 4 items, index 3 plus 1 gives 0, and index 0 minus 1
     * gives 3. The new index is written into the carousel object itself, so a later bind of the
     * same item shows the same selection. The views are refilled directly without notifying the
     * adapter.
     */
    private static void move(HeroCarouselItem carousel, FrameLayout root, int delta) {
        int size = carousel.getItems().size();
        // With zero or one item there is nothing to cycle through, but the key listener still
        // consumes the key.
        if (size <= 1) {
            return;
        }
        int next = carousel.getSelectedIndex() + delta;
        if (next < 0) {
            next = size - 1;
        } else if (next >= size) {
            next = 0;
        }
        carousel.setSelectedIndex(next);
        bindCarousel(root, carousel);
    }

    private static void bindChips(LinearLayout chips, UmutCardItem card) {
        // The old chips must be removed first, because this runs on every bind and every move;
        // otherwise each run would add another full set.
        chips.removeAllViews();
        // Chips appear in this order: rating, year, score with a star, 4K, VIP. addChip drops
        // blank values, so an item with only a year shows a single chip.
        addChip(chips, card.getRatingLabel(), Color.parseColor("#147C2B"));
        addChip(chips, card.getYear(), Color.parseColor("#6C5F13"));
        addChip(chips, card.getScore() == null || card.getScore().isBlank() ? "" : "★  " + card.getScore(), Color.parseColor("#5A341D"));
        addChip(chips, card.is4k() ? "4K" : "", Color.parseColor("#1A7E4B"));
        addChip(chips, card.getVip() == 1 ? "VIP" : "", Color.parseColor("#7A4A08"));
    }

    private static void addChip(LinearLayout chips, String value, int backgroundColor) {
        // Null or blank values add no view, so a missing field leaves neither an empty pill nor
        // its 12 px margin.
        if (value == null || value.isBlank()) {
            return;
        }
        TextView chip = new TextView(chips.getContext());
        chip.setText(value);
        chip.setTextSize(18);
        chip.setTextColor(Color.WHITE);
        chip.setGravity(Gravity.CENTER);
        chip.setSingleLine(true);
        chip.setPadding(18, 0, 18, 0);
        chip.setBackground(pill(backgroundColor));
        TvFonts.INSTANCE.apply(chip, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                40
        );
        params.rightMargin = 12;
        chips.addView(chip, params);
    }

    /**
     * This rounded fill is shared by the chips and the play button. The 22 px radius is more than
     * half the 40 px height of a chip.
     */
    private static GradientDrawable pill(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(22);
        return drawable;
    }

    /**
     * Unselected slots get a 1 px stroke, but it is transparent, so only the selected slot shows a
     * border, which is 4 px green.
     */
    private static GradientDrawable thumbBackground(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(10);
        drawable.setStroke(selected ? 4 : 1, selected ? FOCUS_GREEN : Color.TRANSPARENT);
        return drawable;
    }
}
