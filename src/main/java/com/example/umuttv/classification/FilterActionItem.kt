/*
 * Models the rows of a filter action list: each subclass builds a title from its current value and
 * a fixed subtitle naming the filter. Both strings come from UiText.t pairs and are computed once,
 * in the constructor.
 */
package com.example.umuttv.classification

import com.example.umuttv.common.UiText

sealed class FilterActionItem(
    val title: String,
    val subtitle: String
) {
    /**
     * A null value means no selection, so the title falls back to the shared "全部" label pair.
     */
    data class Category(val value: FilterOption?) : FilterActionItem(
        value?.label ?: UiText.t("全部", "ھەممىسى"),
        UiText.t("类型", "تۈرى")
    )

    data class Area(val value: FilterOption?) : FilterActionItem(
        value?.label ?: UiText.t("全部", "ھەممىسى"),
        UiText.t("地区", "رايون")
    )

    data class Year(val value: FilterOption?) : FilterActionItem(
        value?.label ?: UiText.t("全部", "ھەممىسى"),
        UiText.t("年份", "يىل")
    )

    data class Age(val value: FilterOption?) : FilterActionItem(
        value?.label ?: UiText.t("全部", "ھەممىسى"),
        UiText.t("级别", "دەرىجە")
    )

    data class Quality(val value: QualityFilter) : FilterActionItem(
        value.label(),
        UiText.t("属性", "خاسلىق")
    )

    data class Main(val value: MainCategory) : FilterActionItem(
        value.label(),
        UiText.t("主分类", "ئاساسىي تۈر")
    )

    /**
     * Holds no value, and its strings are computed once, when the object is first initialized.
     */
    data object More : FilterActionItem(
        UiText.t("加载更多", "تېخىمۇ كۆپ"),
        UiText.t("下一页", "كېيىنكى بەت")
    )
}
