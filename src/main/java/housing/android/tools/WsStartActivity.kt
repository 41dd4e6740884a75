package housing.android.tools

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager

import co.telnofen.bxsdkdemo.ui.start.RepluginCallback

import housing.android.tools.web.DataProvider
import housing.android.tools.web.WebViewActivity

/**
 * Launcher entry. It reads its own meta-data, asks PlatformUtil to verify, and routes the verdict
 * in onCheckVersion.
 */
class WsStartActivity : Activity(),OnCheckVersionListener {


    /**
     * This is assigned in verify. onCheckVersion depends on verify having run first.
     */
    var metaData:Bundle? = null
    var webType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDisplayCutoutMode()
        verify()
    }

    override fun onCheckVersion(json: String?) {
        // The flag is false when the key is absent. Routing: null json uses this flag. Non-jump
        // json goes straight to the launcher activity. Jump json goes to callJump only when
        // skipping the SDK, and otherwise passes through StartActivity.
        val skipSdk = metaData!!.getBoolean("COM.SDK.SKIP_SDK")
        if (json == null){
            gotoYouActivity(json,skipSdk)
        }else{
            if (!isJump(json)){
                gotoYouActivity(json,true)
            }else{
                if (skipSdk){
                    PlatformUtil.create(this).callJump(json,this)
                }else{
                    gotoYouActivity(json,skipSdk)
                }
            }
        }
    }

    fun isJump(json: String?):Boolean{
        return PlatformUtil.create(this).isJump(json)
    }

    fun verify(){
        val ai = packageManager.getActivityInfo(componentName,
                PackageManager.GET_META_DATA)
        metaData = ai.metaData
        if (null != metaData) {
            PlatformUtil.create(this).verify(this@WsStartActivity,this)
        }
    }

    private fun gotoYouActivity(json:String?,skipSdk:Boolean) {
        // runOnUiThread runs at once on the main thread but only queues from another thread. In
        // that case the finish below happens before this block.
        runOnUiThread {
            val ai = packageManager.getActivityInfo(componentName,
                    PackageManager.GET_META_DATA)
            // A missing meta-data block aborts with this message instead of starting anything.
            val metaData = ai.metaData
                    ?: throw IllegalArgumentException("你必须配置 <meta-data android:name=\"COM.SDK.PROXY_APPLICATION\" android:value=\"photo.gallery.app.activities.MainActivity\"/> <meta-data android:name=\"COM.SDK.LAUNCHER_ACTIVITY\" android:value=\"photo.gallery.app.activities.MainActivity\"/>到默认启动的Activity")
            val proxyApplication = metaData.getString("COM.SDK.PROXY_APPLICATION")
            if (proxyApplication!=null && !TextUtils.isEmpty(proxyApplication)) {
                ProxyApplicationManager.init(this@WsStartActivity.javaClass.canonicalName,
                        this@WsStartActivity.application, proxyApplication)
            }
            val launcherActivity = metaData.getString("COM.SDK.LAUNCHER_ACTIVITY")
            if (launcherActivity!=null) {
                if (launcherActivity == "webview") {
                    // The !! throws when no modules are available.
                    val dataProvider= DataProvider.getModules(this@WsStartActivity.applicationContext)!!
                    startActivity(
                            Intent(
                                    this,
                                    WebViewActivity::class.java
                            ).putExtra("url", dataProvider.url)
                    )
                } else if (skipSdk) {
                    RepluginCallback.releaseHostClassLoaderProxy()
                    // The SDK is skipped, so the declared class starts directly and still receives
                    // json and launchAct.
                    startActivity(
                            Intent(
                                    this,
                                    Class.forName(launcherActivity)
                            ).putExtra("json", json).putExtra("webType",webType).putExtra("launchAct",launcherActivity)
                    )
                } else {
                    // StartActivity reads launchAct and json from these extras to decide its jump.
                    startActivity(
                            Intent(
                                    this,
                                    Class.forName("co.telnofen.bxsdkdemo.ui.start.StartActivity")
                            ).putExtra("json", json).putExtra("webType",webType).putExtra("launchAct",launcherActivity)
                    )
                }
            }
        }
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

}
