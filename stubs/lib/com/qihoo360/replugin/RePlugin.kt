// Stand-in for the RePlugin host (not served): answers with the binders that the host's part handed it,
// and null for anything it was not given. No other plugin is loaded in this host.
package com.qihoo360.replugin

import android.os.IBinder

object RePlugin {
    private val binders = HashMap<String, IBinder>()

    @JvmStatic
    fun registerBinder(pluginName: String, binderName: String, binder: IBinder?) {
        if (binder == null) binders.remove("$pluginName/$binderName") else binders["$pluginName/$binderName"] = binder
    }

    @JvmStatic
    fun fetchBinder(pluginName: String, binderName: String): IBinder? = binders["$pluginName/$binderName"]

    /**
     * Always null here, while RePlugin gives an installed plugin's class loader.
     */
    @JvmStatic
    fun fetchClassLoader(pluginName: String): ClassLoader? = null
}
