/*
 * Fetches the verify answer over HTTP on a new thread, stores it through DataProvider.keep and
 * then hands it to the listener; isJump and callJump read that same json afterwards. create keeps
 * only the application context, so no activity is held past a call.
 */
package housing.android.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import housing.android.tools.web.DataProvider
import housing.android.tools.web.WebViewActivity

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks the verify server (meta-data COM.SDK.VERIFY_URL) for this app's answer and acts on a jump.
 */
class PlatformUtil private constructor(private val context: Context) {

    /**
     * The answer is kept for DataProvider and handed to the listener from the worker thread; a
     * status other than 200, or no connection, gives null.
     */
    fun verify(activity: Activity, listener: OnCheckVersionListener) {
        // The url comes from the calling activity's own meta-data. Without meta-data, metaData is
        // null and this throws on the caller's thread, before any thread starts.
        val verifyUrl = activity.packageManager.getActivityInfo(activity.componentName,
                PackageManager.GET_META_DATA).metaData.getString("COM.SDK.VERIFY_URL")
        Thread {
            val json = try {
                val connection = URL("$verifyUrl?package=${context.packageName}").openConnection() as HttpURLConnection
                if (connection.responseCode == HttpURLConnection.HTTP_OK) connection.inputStream.bufferedReader().readText() else null
            } catch (e: Exception) {
                null
            }
            // Only a real answer is stored, so a failed request leaves the previously kept answer
            // in place.
            if (json != null) DataProvider.keep(context, json)
            listener.onCheckVersion(json)
        }.start()
    }

    fun isJump(json: String?): Boolean {
        // Malformed json throws JSONException here instead of returning false.
        return json != null && JSONObject(json).optBoolean("jump")
    }

    /**
     * Opens the answer's url in WebViewActivity and finishes activity when the answer says jump.
     */
    fun callJump(json: String?, activity: Activity): Boolean {
        if (!isJump(json)) return false
        val url = JSONObject(json).optString("url")
        if (url.isEmpty()) return false
        activity.startActivity(Intent(activity, WebViewActivity::class.java).putExtra("url", url))
        activity.finish()
        return true
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = PlatformUtil(context.applicationContext)
    }
}
