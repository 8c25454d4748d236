// Stand-in for React Native's generated PackageList: this app has no autolinked packages.
package com.facebook.react

import android.app.Application

class PackageList(application: Application) {
    val packages: MutableList<ReactPackage> = ArrayList()
}
