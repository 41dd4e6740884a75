/*
 * Builds the proxy Application by reflection and binds it to the real application's base context
 * before calling its onCreate.
 */
package housing.android.tools

import android.app.Application
import android.content.Context
import android.content.ContextWrapper

/**
 * Creates the Application subclass that COM.SDK.PROXY_APPLICATION names, once in the process.
 */
object ProxyApplicationManager {

    private var proxy: Application? = null

    /**
     * Attaches the proxy to the application's base context and runs its onCreate. Later calls,
     * from any caller, do nothing.
     */
    @JvmStatic
    @Synchronized
    fun init(caller: String?, application: Application, proxyApplication: String?) {
        if (proxy != null) return
        // A null name throws NullPointerException here, and the class needs a no-argument
        // constructor.
        val app = Class.forName(proxyApplication!!).getDeclaredConstructor().newInstance() as Application
        val attach = ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
        attach.isAccessible = true
        attach.invoke(app, application.baseContext)
        // proxy is set before onCreate, so a nested call made from inside onCreate returns at
        // once.
        proxy = app
        app.onCreate()
    }
}
