/*
 * Shows a centered spinning icon above a status message whose default text follows the stored
 * language. Rotation starts when the view is attached and stops when it is detached; start and
 * stop can also be called directly, and start does nothing while an animation is already running.
 */
package com.example.umuttv.common

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.umuttv.R

class UmutLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val icon: ImageView
    private val messageText: TextView
    private var animator: ObjectAnimator? = null

    init {
        // Kept out of focus so remote-control navigation skips the indicator.
        isFocusable = false
        isFocusableInTouchMode = false

        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }

        icon = ImageView(context).apply {
            setImageResource(R.drawable.umut_loading_img)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // These sizes and the padding below are raw pixels, not dp.
        column.addView(icon, LinearLayout.LayoutParams(86, 86))

        messageText = TextView(context).apply {
            text = UiText.t("加载中...", "يۈكلىنىۋاتىدۇ...")
            textSize = 21f
            setTextColor(Color.parseColor("#D8D8D8"))
            gravity = Gravity.CENTER
            setPadding(0, 18, 0, 0)
            TvFonts.apply(this, true)
        }
        column.addView(messageText, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setMessage(message: String) {
        // A blank message falls back to the default loading text.
        messageText.text = message.ifBlank {
            UiText.t("加载中...", "يۈكلىنىۋاتىدۇ...")
        }
        TvFonts.apply(messageText, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        // Stopping here keeps the infinitely repeating animator from running after the view leaves
        // the window.
        stop()
        super.onDetachedFromWindow()
    }

    fun start() {
        val current = animator
        if (current?.isStarted == true) return
        // One full turn every 900 ms at constant speed, repeating until stop cancels it.
        animator = ObjectAnimator.ofFloat(icon, ROTATION, 0f, 360f).apply {
            duration = 900L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun stop() {
        animator?.cancel()
        // Clearing the field lets the next start build a fresh animator.
        animator = null
    }

    companion object {
        private const val ROTATION = "rotation"
    }
}
