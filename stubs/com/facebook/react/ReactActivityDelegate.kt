// Stand-in for React Native's ReactActivityDelegate: onCreate starts the application's React host.
package com.facebook.react

import android.app.Activity
import android.os.Bundle

open class ReactActivityDelegate(val activity: Activity, val mainComponentName: String?) {
    open fun onCreate(savedInstanceState: Bundle?) {
        (activity.application as ReactApplication).reactHost.start()
    }
}
