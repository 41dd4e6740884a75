/*
 * Robolectric tests that run the launcher against a local VerifyServer and follow the intents it
 * starts through the main, splash, jump, web shell, SDK failure and proxy paths. Each test edits
 * meta-data through the shadow package manager, serves an answer, launches, and then inspects the
 * started intents. tearDown stops the server and resets failLoad, because both outlive a test.
 */
package housing.android.tools

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.view.ViewGroup
import android.webkit.WebView

import co.bxvip.sdk.ui.BxStartActivityImpl
import co.telnofen.bxsdkdemo.ui.main.MainTestActivity
import co.telnofen.bxsdkdemo.ui.start.StartActivity
import housing.android.tools.web.WebViewActivity

import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import verify.VerifyServer
import java.net.URL

/**
 * Counts onCreate calls in a companion field that outlives instances, so the proxy test can check
 * that init ran exactly once.
 */
class CountingProxyApplication : Application() {
    override fun onCreate() {
        created++
    }

    companion object {
        var created = 0
    }
}

@RunWith(RobolectricTestRunner::class)
class LauncherJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val main = MainTestActivity::class.java.name
    private var server: VerifyServer? = null

    @After
    fun tearDown() {
        server?.stop()
        BxStartActivityImpl.failLoad = false
    }

    private fun info(activity: Class<*>): ActivityInfo =
            app.packageManager.getActivityInfo(ComponentName(app, activity), PackageManager.GET_META_DATA)

    /**
     * The value "true" is stored as a boolean and any other value as a string; addOrUpdateActivity
     * makes later getActivityInfo calls see the change.
     */
    private fun setMeta(activity: Class<*>, key: String, value: String) {
        val info = info(activity)
        if (value == "true") info.metaData.putBoolean(key, true) else info.metaData.putString(key, value)
        shadowOf(app.packageManager).addOrUpdateActivity(info)
    }

    private fun serve(json: String?) {
        // The port comes from the launcher's own verify url, so the server listens where verify
        // connects. serve(null) leaves answers empty, so the server returns 404.
        val url = URL(info(WsStartActivity::class.java).metaData.getString("COM.SDK.VERIFY_URL"))
        server = VerifyServer(url.port)
        if (json != null) server!!.answers[app.packageName] = json
    }

    /** Waits for the verdict, which arrives from a worker thread. */
    private fun launch(): Intent? {
        // Polls isFinishing every 10 ms for at most 10000 ms; the assertion below fails if the
        // launcher never finishes within that time.
        val launcher = Robolectric.buildActivity(WsStartActivity::class.java).create().get()
        val deadline = System.currentTimeMillis() + 10000
        while (!launcher.isFinishing && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Runs any tasks posted to the main thread before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(launcher.isFinishing)
        return shadowOf(launcher).nextStartedActivity
    }

    /**
     * Returns the class name of the next intent the activity started, or null; each call uses up
     * one recorded intent.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    private fun splash(intent: Intent) = Robolectric.buildActivity(StartActivity::class.java, intent).create().get()

    /**
     * setup() runs the activity through resume. The WebView is read as the content frame's first
     * child, which is where both web activities put it.
     */
    private fun shownUrl(activity: Class<out Activity>, intent: Intent): String? {
        val shown = Robolectric.buildActivity(activity, intent).setup().get()
        val webView = shown.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun noJumpStartsLauncherActivityWithExtras() {
        // With jump false, the test expects the launcher activity named in meta-data, carrying the
        // raw json and that activity's name as extras.
        val answer = """{"jump":false,"url":"https://main.example/"}"""
        serve(answer)
        val next = launch()!!
        assertEquals(main, next.component!!.className)
        assertEquals(answer, next.getStringExtra("json"))
        assertEquals(main, next.getStringExtra("launchAct"))
        assertEquals("https://main.example/", shownUrl(MainTestActivity::class.java, next))
    }

    @Test
    fun launcherWithoutMetaDataStartsNothing() {
        shadowOf(app.packageManager).addOrUpdateActivity(info(WsStartActivity::class.java).apply { metaData = null })
        assertNull(started(Robolectric.buildActivity(WsStartActivity::class.java).create().get()))
    }

    @Test
    fun noEntryGoesThroughSdkToWebviewMain() {
        // With no answer served, the server returns 404 and verify passes null, so the test
        // expects the SDK splash without a json extra.
        serve(null)
        val next = launch()!!
        assertEquals(StartActivity::class.java.name, next.component!!.className)
        assertNull(next.getStringExtra("json"))
        val splash = splash(next)
        assertEquals(main, started(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun jumpThroughSdkOpensOnlyWebView() {
        serve("""{"jump":true,"url":"https://jump.example/"}""")
        val splash = splash(launch()!!)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("https://jump.example/", next.getStringExtra("url"))
        // nextStartedActivity was already used up above, so a null here means only one activity
        // was started.
        assertNull(started(splash))
    }

    @Test
    fun jumpWithoutUrlFallsThroughToMain() {
        // isJump is true, but callJump returns false because the url is empty, so the splash is
        // expected to fall through to main.
        assertEquals(main, started(splash(Intent(app, StartActivity::class.java)
                .putExtra("json", """{"jump":true}""").putExtra("launchAct", main))))
    }

    @Test
    fun jumpWithSdkSkippedOpensWebViewDirectly() {
        setMeta(WsStartActivity::class.java, "COM.SDK.SKIP_SDK", "true")
        serve("""{"jump":true,"url":"https://skip.example/"}""")
        assertEquals("https://skip.example/", shownUrl(WebViewActivity::class.java, launch()!!))
    }

    @Test
    fun webShellOpensKeptAnswersUrl() {
        setMeta(WsStartActivity::class.java, "COM.SDK.LAUNCHER_ACTIVITY", "webview")
        serve("""{"jump":false,"url":"https://shell.example/"}""")
        assertEquals("https://shell.example/", shownUrl(WebViewActivity::class.java, launch()!!))
    }

    /**
     * There is no serve call here, so the connection fails, verify gets null and keeps nothing;
     * the web shell path is then expected to throw NullPointerException.
     */
    @Test(expected = NullPointerException::class)
    fun webShellWithoutKeptAnswerThrows() {
        setMeta(WsStartActivity::class.java, "COM.SDK.LAUNCHER_ACTIVITY", "webview")
        launch()
    }

    @Test
    fun sdkLoadFailureHandsOverToMain() {
        // With failLoad set, the state text becomes a string containing 失败, which fires
        // StateTextView's listener; the splash is expected to start main.
        BxStartActivityImpl.failLoad = true
        val splash = splash(launch()!!)
        assertTrue(splash.contentView!!.getmTvState().text.contains("失败"))
        assertEquals(main, started(splash))
    }

    @Test
    fun proxyApplicationIsCreatedOnce() {
        // The launcher and the splash name the same proxy, and ProxyApplicationManager's null
        // check must keep onCreate to a single call across both.
        val proxy = CountingProxyApplication::class.java.name
        setMeta(WsStartActivity::class.java, "COM.SDK.PROXY_APPLICATION", proxy)
        setMeta(StartActivity::class.java, "COM.SDK.PROXY_APPLICATION", proxy)
        splash(launch()!!)
        assertEquals(1, CountingProxyApplication.created)
    }

    @Test
    fun splashIdsAnswerWithContentViews() {
        val splash = splash(Intent(app, StartActivity::class.java))
        val content = splash.contentView!!
        val views = listOf(content.bgImageView, content.getmTvState(), content.loading, content.tvVersion,
                content.helpLl, content.ivSpeed, content.ivService, content.ivRefresh, content.helpImageView)
        // The list order is the id order: the stub looks up id 1 for the state line and id 3 for
        // the version, so the view at index i must be the one with id i.
        views.forEachIndexed { id, view -> assertSame(view, splash.findViewById(id)) }
        assertTrue(content.tvVersion.text.isNotEmpty())
        assertSame(content, splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }

    @Test
    fun splashStartedAgainEndsProcess() {
        // This Intent has no extras. The process is expected to die only at start(), so the check
        // is split around that call.
        val controller = Robolectric.buildActivity(StartActivity::class.java, Intent()).create()
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        controller.start()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
