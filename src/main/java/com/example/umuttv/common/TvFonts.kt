/*
 * Loads a bundled Uyghur font once and sets it on TextViews when UiText.isUyghur() is true or the
 * text holds Arabic-block characters; otherwise the default typeface is used.
 */
package com.example.umuttv.common

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

object TvFonts {
    private const val UG_FONT_PATH = "fonts/ug_font.ttf"
    /**
     * Stays null after a failed asset load, so apply() falls back to the system typeface and the
     * next initialize() retries.
     */
    private var ugTypeface: Typeface? = null
    private val arabicRange = Regex("[\\u0600-\\u06FF]")

    fun initialize(context: Context) {
        if (ugTypeface != null) {
            return
        }
        ugTypeface = runCatching {
            Typeface.createFromAsset(context.applicationContext.assets, UG_FONT_PATH)
        }.getOrNull()
    }

    fun apply(textView: TextView, bold: Boolean = false) {
        val text = textView.text?.toString().orEmpty()
        val fallback = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        textView.typeface = if (UiText.isUyghur() || arabicRange.containsMatchIn(text)) {
            // Typeface.create adds the bold or normal style on top of the loaded font.
            ugTypeface?.let { Typeface.create(it, if (bold) Typeface.BOLD else Typeface.NORMAL) } ?: fallback
        } else {
            fallback
        }
    }
}
