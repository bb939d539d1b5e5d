package com.example.umuttv.common

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView
import com.example.umuttv.home.CardPresenter
import com.example.umuttv.home.UmutCardItem

/**
 * The page the history, search and classification screens share, set as [activity]'s content:
 * rows of controls ([row]) over a loading/message line and a grid of CardPresenter cards. A click
 * on a card calls [onCard].
 */
class CardGridPage(private val activity: Activity, onCard: (UmutCardItem) -> Unit) {
    private val cards = ArrayObjectAdapter(CardPresenter())
    private val loading = UmutLoadingView(activity).apply { tag = "loading" }
    private val message = TextView(activity).apply {
        tag = "message"
        textSize = 22f
        setTextColor(Color.parseColor("#DDDDDD"))
        setPadding(10, 20, 10, 20)
    }
    private val grid = VerticalGridView(activity).apply {
        tag = "grid"
        setNumColumns(6)
        setItemSpacing(24)
        setPadding(10, 20, 10, 20)
        clipToPadding = false
        // No change animations: replaced lists show at once and removed cards leave at once.
        itemAnimator = null
        adapter = object : ItemBridgeAdapter(cards) {
            override fun onBind(holder: ItemBridgeAdapter.ViewHolder) {
                holder.itemView.setOnClickListener { onCard(holder.item as UmutCardItem) }
            }
        }
    }
    private val root = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.parseColor("#181818"))
        setPadding(40, 30, 40, 0)
        addView(loading, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200))
        addView(message)
        addView(grid, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /** Matches cards by video and episode, so a changed list keeps the cards (and focus) that stay. */
    private val sameCard = object : DiffCallback<UmutCardItem>() {
        override fun areItemsTheSame(a: UmutCardItem, b: UmutCardItem) = a.id == b.id && a.sonId == b.sonId
        override fun areContentsTheSame(a: UmutCardItem, b: UmutCardItem) = a == b
    }

    init {
        activity.setContentView(root)
    }

    /** The card the grid last focused; it stays chosen while focus sits on a control. */
    val selectedCard: UmutCardItem?
        get() = grid.selectedPosition.takeIf { it in 0 until cards.size() }?.let { cards.get(it) as UmutCardItem }

    /** Adds a horizontally scrolling row of controls above the grid and returns it. */
    fun row(): LinearLayout {
        val row = LinearLayout(activity)
        val scroll = HorizontalScrollView(activity).apply { addView(row) }
        root.addView(scroll, root.childCount - 3)
        return row
    }

    /**
     * Shows [items]; the spinner while [isLoading]; [error], or an empty-list text once loading
     * is over, in the message line.
     */
    fun show(items: List<UmutCardItem>, isLoading: Boolean, error: String) {
        cards.setItems(items, sameCard)
        loading.visibility = if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) loading.start() else loading.stop()
        message.text = error.ifBlank { if (!isLoading && items.isEmpty()) UiText.t("暂无内容", "مەزمۇن يوق") else "" }
        message.visibility = if (message.text.isBlank()) View.GONE else View.VISIBLE
        TvFonts.apply(message)
    }

    /**
     * Fills [row] with one button per label, [selected] marked; existing buttons are reused so
     * focus stays put when only their texts change. A click passes the button's index.
     */
    fun buttons(row: LinearLayout, labels: List<String>, selected: Int = -1, onClick: (Int) -> Unit) {
        while (row.childCount > labels.size) row.removeViewAt(row.childCount - 1)
        labels.forEachIndexed { index, label ->
            val button = row.getChildAt(index) as? TextView ?: tvButton(activity, label) {}.also {
                row.addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply { setMargins(0, 8, 18, 12) })
            }
            button.text = label
            button.isSelected = index == selected
            button.setOnClickListener { onClick(index) }
            TvFonts.apply(button, index == selected)
        }
    }
}
