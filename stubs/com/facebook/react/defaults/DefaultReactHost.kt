// Stand-in for React Native's DefaultReactHost: builds the host over the given packages.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object DefaultReactHost {
    @JvmStatic
    fun getDefaultReactHost(context: Context, packages: List<ReactPackage>): ReactHost =
        ReactHost(context, packages)
}
