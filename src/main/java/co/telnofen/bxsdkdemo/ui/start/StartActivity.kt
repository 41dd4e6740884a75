package co.telnofen.bxsdkdemo.ui.start

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager

import co.bxvip.sdk.ui.BxStartActivityImpl
import co.telnofen.bxsdkdemo.ui.main.MainTestActivity

import housing.android.tools.PlatformUtil
import housing.android.tools.ProxyApplicationManager

/**
 * Splash screen. When the SDK fails to load, it falls through to the same hand-off as a normal
 * finish.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class StartActivity : BxStartActivityImpl(), StateTextView.OnSdkLoadErrorListener {

    var isToYouMain = false
    var contentView: ContentView? = null
    var launchAct: String? = null

    override fun onSdkLoadError() {
        toYourMainActivity()
    }

    /**
     * layoutResID is ignored and ContentView is used instead. requestWindowFeature must run before
     * super.setContentView, because the platform rejects feature requests once content is added.
     */
    override fun setContentView(layoutResID: Int) {
        contentView = ContentView(this)
        contentView!!.setSdkLoadListener(this)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.setContentView(contentView)
    }

    // Ids 0-8 are answered with the views of the custom content view
    override fun <T : View?> findViewById(id: Int): T {
        // These ids only resolve after setContentView has built contentView. Before that, the !!
        // throws.
        return when (id) {
            0 -> contentView!!.bgImageView as T
            1 -> contentView!!.getmTvState() as T
            2 -> contentView!!.loading as T
            3 -> contentView!!.tvVersion as T
            4 -> contentView!!.helpLl as T
            5 -> contentView!!.ivSpeed as T
            6 -> contentView!!.ivService as T
            7 -> contentView!!.ivRefresh as T
            8 -> contentView!!.helpImageView as T
            else -> super.findViewById(id)
        }
    }

    override fun toMain() {
    }

    override fun onSdkStartLoad() {
    }

    override fun toYourMainActivity() {
        // A launchAct extra means WsStartActivity routed here. callJump gets the json first, and a
        // true result means it handled navigation, so nothing else starts.
        if (launchAct != null) {
            val json = intent.getStringExtra("json")
            if (PlatformUtil.create(this).callJump(json, this)) return
        }
        // Starting activities happens on the main thread because this callback may arrive from
        // elsewhere.
        runOnUiThread { gotoYouActivity() }
    }

    override fun onStart() {
        super.onStart()
        // isToYouMain is set only after the next screen was started. If this activity is started
        // again, the whole process is ended rather than showing the splash.
        if (isToYouMain) {
            finish()
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    private fun gotoYouActivity() {
        val ai = packageManager.getActivityInfo(componentName,
                PackageManager.GET_META_DATA)
        val metaData = ai.metaData
        if (null != metaData) {
            RepluginCallback.releaseHostClassLoaderProxy()
            val proxyApplication = metaData.getString("COM.SDK.PROXY_APPLICATION")
            if (!TextUtils.isEmpty(proxyApplication)) {
                ProxyApplicationManager.init(this@StartActivity.javaClass.canonicalName,
                        this@StartActivity.application, proxyApplication)
            }
            val launcherActivity = metaData.getString("COM.SDK.LAUNCHER_ACTIVITY")
            if (null != launcherActivity) {
                // "webview" is a reserved value, not a class name. Any other value must be a fully
                // qualified activity class, or Class.forName throws.
                if (launcherActivity == "webview") {
                    startActivity(
                            Intent(
                                    this@StartActivity,
                                    MainTestActivity::class.java
                            )
                    )
                } else {
                    startActivity(
                            Intent(
                                    this@StartActivity,
                                    Class.forName(launcherActivity)
                            )
                    )
                }
            }
        }
        // This runs even without meta-data, so the splash always closes here.
        isToYouMain = true
        finish()
    }

    @TargetApi(Build.VERSION_CODES.P)
    fun Activity.setDisplayCutoutMode() {
        try {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            window.attributes = lp
        } catch (e: Throwable) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is read before super.onCreate, so it is already set for anything the superclass
        // triggers.
        launchAct = intent.getStringExtra("launchAct")
        super.onCreate(savedInstanceState)
        setDisplayCutoutMode()
    }
}
