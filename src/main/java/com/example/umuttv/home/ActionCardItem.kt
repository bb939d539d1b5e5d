/*
 * Models the card entries as a sealed hierarchy, so a `when` over an ActionCardItem can be
 * exhaustive. Four variants are singletons, and Tab wraps a HomeTab, so there is one card per tab
 * value.
 */
package com.example.umuttv.home

import com.example.umuttv.common.UiText

sealed class ActionCardItem {
    /**
     * Every variant overrides title and subtitle with getters rather than stored values, so each
     * read runs the call again and returns its current result.
     */
    abstract val title: String
    abstract val subtitle: String

    data object Mine : ActionCardItem() {
        override val title: String get() = UiText.t("我的", "مېنىڭ")

        override val subtitle: String get() = UiText.t("登录/VIP", "كىرىش/VIP")
    }

    data object Search : ActionCardItem() {
        override val title: String get() = UiText.t("搜索", "ئىزدەش")

        override val subtitle: String get() = UiText.t("查找影片", "فىلىم ئىزدەش")
    }

    data object History : ActionCardItem() {
        override val title: String get() = UiText.t("历史", "تارىخ")

        override val subtitle: String get() = UiText.t("继续观看", "داۋاملىق كۆرۈش")
    }

    /**
     * Tab is the only variant that carries data; as a data class, two Tab items with equal tab
     * values compare equal.
     */
    data class Tab(val tab: HomeTab) : ActionCardItem() {
        override val title: String get() = tab.label()

        override val subtitle: String get() = UiText.t("切换分类", "تۈر ئالماشتۇرۇش")
    }

    data object Classification : ActionCardItem() {
        override val title: String get() = UiText.t("分类", "تۈر")

        override val subtitle: String get() = UiText.t("筛选影片", "فىلىم تاللاش")
    }
}
