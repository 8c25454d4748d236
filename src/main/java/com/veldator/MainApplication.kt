/*
 * Sets up the app-wide React Native host. React Native is loaded in onCreate, and the host is
 * built lazily on first access from the autolinked packages.
 */
package com.veldator

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.veldator.facedetection.FaceDetectionPackage
import com.veldator.facepreprocessor.FacePreprocessorPackage
import com.veldator.videoframeextractor.VideoFrameExtractorPackage

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
        applicationContext,
        PackageList(this).packages.apply {
          add(FaceDetectionPackage())
          add(FacePreprocessorPackage())
          add(VideoFrameExtractorPackage())
        })
  }

  override fun onCreate() {
    super.onCreate()
    loadReactNative(this)
  }
}
