// Stand-in for React Native's DefaultReactActivityDelegate; fabricEnabled changes nothing here.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    val fabricEnabled: Boolean
) : ReactActivityDelegate(activity, mainComponentName)
