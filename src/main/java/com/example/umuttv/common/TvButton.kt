package com.example.umuttv.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The screens' D-pad button in the presenters' style: a grey pill that turns focus green when
 * focused and dark green when it is the chosen option (isSelected).
 */
fun tvButton(context: Context, text: String, onClick: () -> Unit) = TextView(context).apply {
    textSize = 20f
    gravity = Gravity.CENTER
    setTextColor(Color.WHITE)
    setPadding(30, 12, 30, 12)
    isFocusable = true
    show(text, bold = true)
    background = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_focused), pill("#00A854"))
        addState(intArrayOf(android.R.attr.state_selected), pill("#2C5A42"))
        addState(intArrayOf(), pill("#333333"))
    }
    setOnClickListener { onClick() }
    layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginEnd = 20 }
}

private fun pill(color: String) = GradientDrawable().apply {
    setColor(Color.parseColor(color))
    cornerRadius = 40f
}

/** Sets the text and the font that suits it. */
fun TextView.show(value: String, bold: Boolean = false) {
    text = value
    TvFonts.apply(this, bold)
}
