// Stand-in for React Native's ReactApplicationContext: the application's context, holding the
// native modules that the React host registered.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
    internal val nativeModules = LinkedHashMap<String, NativeModule>()

    fun getNativeModule(moduleName: String): NativeModule? = nativeModules[moduleName]
}
