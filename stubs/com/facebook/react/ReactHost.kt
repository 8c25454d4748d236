// Stand-in for React Native's React host. It runs no JavaScript: start() creates the context and
// registers each package's native modules under their getName(), where a caller finds them.
package com.facebook.react

import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext

class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
    var currentReactContext: ReactApplicationContext? = null
        private set

    fun start() {
        if (currentReactContext != null) return
        val reactContext = ReactApplicationContext(context)
        for (reactPackage in packages) {
            for (module in reactPackage.createNativeModules(reactContext)) {
                reactContext.nativeModules[module.getName()] = module
            }
        }
        currentReactContext = reactContext
    }
}
