/*
 * Resets only the calling thread, to the loader that loaded this object; other threads keep their
 * context class loader.
 */
package co.telnofen.bxsdkdemo.ui.start

/**
 * Undoes the SDK's class loader proxy on the current thread.
 */
object RepluginCallback {

    /**
     * Puts the app's own class loader back as the thread's context class loader.
     */
    @JvmStatic
    fun releaseHostClassLoaderProxy() {
        Thread.currentThread().contextClassLoader = RepluginCallback::class.java.classLoader
    }
}
