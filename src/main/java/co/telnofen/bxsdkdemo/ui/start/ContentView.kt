/*
 * Lays out the splash in code: a full-screen background, a bottom column holding the progress bar,
 * state line, version text and a row of three icons, and a help icon pinned to the top end corner.
 * The views are public fields so callers can reach each one. Only the state line is private,
 * reached through getmTvState and setSdkLoadListener, which stores the listener on it.
 */
package co.telnofen.bxsdkdemo.ui.start

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The splash built in code. The images are solid placeholders, one colour each.
 */
class ContentView(context: Context) : FrameLayout(context) {

    /**
     * These initialisers run before init, and the base constructor has already set the context, so
     * placeholder can build views here that init then adds.
     */
    val bgImageView = placeholder(0xFF1A237E)
    private val mTvState = StateTextView(context)
    val loading = ProgressBar(context)
    val tvVersion = TextView(context)
    val helpLl = LinearLayout(context)
    val ivSpeed = placeholder(0xFF2E7D32)
    val ivService = placeholder(0xFFF9A825)
    val ivRefresh = placeholder(0xFFC62828)
    val helpImageView = placeholder(0xFF6A1B9A)

    init {
        addView(bgImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The sizes are raw pixels, because LayoutParams take pixels, not dp.
        for (icon in listOf(ivSpeed, ivService, ivRefresh)) helpLl.addView(icon, LinearLayout.LayoutParams(96, 96))
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        mTvState.setTextColor(Color.WHITE)
        tvVersion.setTextColor(Color.WHITE)
        for (view in listOf(loading, mTvState, tvVersion, helpLl)) column.addView(view)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(helpImageView, LayoutParams(96, 96, Gravity.TOP or Gravity.END))
    }

    fun getmTvState(): StateTextView = mTvState

    fun setSdkLoadListener(listener: StateTextView.OnSdkLoadErrorListener) {
        mTvState.sdkLoadListener = listener
    }

    private fun placeholder(color: Long): ImageView {
        val view = ImageView(context)
        view.setImageDrawable(ColorDrawable(color.toInt()))
        return view
    }
}
