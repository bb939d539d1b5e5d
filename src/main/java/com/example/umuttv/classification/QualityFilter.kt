/*
 * Quality choices, each holding a label pair and a type string; ALL carries "0", like
 * MainCategory.ALL's type.
 */
package com.example.umuttv.classification

import com.example.umuttv.common.UiText

enum class QualityFilter(
    private val zhLabel: String,
    private val ugLabel: String,
    val type: String
) {
    ALL("全部", "ھەممىسى", "0"),
    FREE("免费", "ھەقسىز", "1"),
    VIP("VIP", "VIP", "2");

    fun label(): String = UiText.t(zhLabel, ugLabel)
}
