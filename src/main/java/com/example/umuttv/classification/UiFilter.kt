/*
 * Entries of a filter list, each with a title and a selected flag fixed at construction; these
 * plain classes compare by identity.
 */
package com.example.umuttv.classification

import com.example.umuttv.common.UiText

sealed class UiFilter(
    val title: String,
    val selected: Boolean
) {
    /**
     * A null option shows the same fallback label as FilterActionItem's nullable filters.
     */
    class Option(
        val kind: FilterKind,
        val option: FilterOption?,
        selected: Boolean
    ) : UiFilter(
        option?.label ?: UiText.t("全部", "ھەممىسى"),
        selected
    )

    class Quality(
        val value: QualityFilter,
        selected: Boolean
    ) : UiFilter(
        value.label(),
        selected
    )
}
