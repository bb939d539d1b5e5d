/*
 * Renders one 900×260 status row that shows either a loading indicator or a centered message. Both
 * children are stacked full-size in a FrameLayout, and each bind makes exactly one of them
 * visible. The bound object is turned into text. The loading indicator is chosen only when that
 * text contains a fragment of the loading wording.
 */
package com.example.umuttv.home;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.example.umuttv.common.TvFonts;
import com.example.umuttv.common.UiText;
import com.example.umuttv.common.UmutLoadingView;

public class StatusPresenter extends Presenter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        FrameLayout root = new FrameLayout(parent.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(900, 260));

        UmutLoadingView loading = new UmutLoadingView(parent.getContext());
        loading.setTag("loading");
        root.addView(loading, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));

        TextView text = new TextView(parent.getContext());
        text.setTag("text");
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.parseColor("#DDDDDD"));
        text.setTextSize(24f);
        text.setPadding(44, 70, 44, 70);
        root.addView(text, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        FrameLayout root = (FrameLayout) viewHolder.view;
        UmutLoadingView loading = root.findViewWithTag("loading");
        TextView text = root.findViewWithTag("text");
        // String.valueOf turns a null item into the text "null". That text is not blank, so it is
        // shown as a plain message.
        String value = String.valueOf(item);
        String message = value;
        // A blank value shows the UiText loading wording, but only in the text view. The loading
        // check below tests the blank value, so it stays false and the spinner is hidden.
        if (value.isBlank()) {
            message = UiText.INSTANCE.t("加载中...", "يۈكلىنىۋاتىدۇ...");
        }
        // The loading state is detected from the original value, not the fallback message
        boolean loadingState = value.contains("加载") || value.contains("يۈك");
        loading.setVisibility(loadingState ? View.VISIBLE : View.GONE);
        text.setVisibility(loadingState ? View.GONE : View.VISIBLE);
        // Both children get the message, so whichever one is visible shows the same wording.
        loading.setMessage(message);
        text.setText(message);
        TvFonts.INSTANCE.apply(text, true);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        FrameLayout root = (FrameLayout) viewHolder.view;
        TextView text = root.findViewWithTag("text");
        // Only the text view is cleared on unbind. The loading view keeps its message until the
        // next bind replaces it.
        text.setText("");
    }
}
