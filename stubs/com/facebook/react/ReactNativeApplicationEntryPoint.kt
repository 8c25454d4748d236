// Stand-in for React Native's entry point: there is no native library to load on this host.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
    @JvmStatic
    fun loadReactNative(context: Context) {}
}
