// Stand-in for the outside SDK's splash base, which can't be had here. It builds the splash,
// shows its version and a loading state, then hands over; or shows a failed load when failLoad is set.
package co.bxvip.sdk.ui

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

abstract class BxStartActivityImpl : Activity() {

    abstract fun toMain()

    abstract fun onSdkStartLoad()

    abstract fun toYourMainActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(0)
        val state = findViewById<TextView>(1)
        findViewById<TextView>(3).text = "v1.0"
        onSdkStartLoad()
        state.text = "正在加载"
        if (failLoad) state.text = "加载失败" else toYourMainActivity()
    }

    companion object {
        /** Makes the next loads fail; off by default. */
        @JvmField
        var failLoad = false
    }
}
