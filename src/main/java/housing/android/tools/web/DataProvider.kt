/*
 * Stores the raw verify json in private shared preferences and builds a fresh DataProvider holding
 * only its url on each read. keep overwrites the stored json, so only the latest answer survives.
 */
package housing.android.tools.web

import android.content.Context

import org.json.JSONObject

/**
 * The modules of the last verify answer kept: the url to show.
 */
class DataProvider(val url: String) {

    companion object {
        private const val PREFS = "verify"

        fun keep(context: Context, json: String) {
            // apply writes to disk later, but the in-memory preferences change at once, so a
            // getModules call right after sees the new json.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("json", json).apply()
        }

        /**
         * Null when no answer was kept or it has no url.
         */
        @JvmStatic
        fun getModules(context: Context): DataProvider? {
            val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("json", null) ?: return null
            val url = JSONObject(json).optString("url")
            return if (url.isEmpty()) null else DataProvider(url)
        }
    }
}
