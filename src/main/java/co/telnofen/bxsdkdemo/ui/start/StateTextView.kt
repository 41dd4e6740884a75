/*
 * Failure is found by scanning every text set for 失败, so the listener fires on each such set, not
 * only once, and never before it is assigned.
 */
package co.telnofen.bxsdkdemo.ui.start

import android.content.Context
import android.widget.TextView

/**
 * The splash's state line. Text that reports a failed load (it contains 失败) tells the listener.
 */
class StateTextView(context: Context) : TextView(context) {

    interface OnSdkLoadErrorListener {
        fun onSdkLoadError()
    }

    var sdkLoadListener: OnSdkLoadErrorListener? = null

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        if (text != null && text.contains("失败")) sdkLoadListener?.onSdkLoadError()
    }
}
