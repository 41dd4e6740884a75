/*
 * onCheckVersion is called on PlatformUtil's worker thread, not on the main thread.
 */
package housing.android.tools

/**
 * Receives the verify server's answer for this app, or null when there is none.
 */
interface OnCheckVersionListener {
    fun onCheckVersion(json: String?)
}
