/*
 * Defines a fixed set of quick-action tiles as a sealed class. Each object pairs a drawable icon
 * with a start and end color and a title. The title is a getter, so UiText.t runs with its two
 * language strings on every read.
 */
package com.example.umuttv.home

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.example.umuttv.R
import com.example.umuttv.common.UiText

sealed class QuickActionItem(
    @DrawableRes val iconRes: Int,
    @ColorInt val startColor: Int,
    @ColorInt val endColor: Int
) {
    abstract val title: String

    data object Search : QuickActionItem(
        R.drawable.tab_serach,
        0xFFFFC693.toInt(),
        0xFFFF7900.toInt()
    ) {
        override val title get() = UiText.t("搜索", "ئىزدەش")
    }

    data object Recommend : QuickActionItem(
        R.drawable.tab_recommend,
        0xFF43A6FF.toInt(),
        0xFF2867F0.toInt()
    ) {
        override val title get() = UiText.t("推荐", "تەۋسىيە")
    }

    data object Ranking : QuickActionItem(
        R.drawable.tab_rank,
        0xFFA9FF9C.toInt(),
        0xFF6BD25C.toInt()
    ) {
        override val title get() = UiText.t("排行", "رەت تەرتىپ")
    }

    data object Classification : QuickActionItem(
        R.drawable.tab_category,
        0xFF98CAF7.toInt(),
        0xFF5863D1.toInt()
    ) {
        override val title get() = UiText.t("分类", "تۈر")
    }

    /**
     * Equal start and end colors give this tile a single flat color.
     */
    data object History : QuickActionItem(
        R.drawable.tv_history_icon,
        0xFF141414.toInt(),
        0xFF141414.toInt()
    ) {
        override val title get() = UiText.t("观看记录", "كۆرۈش خاتىرىسى")
    }
}
