/*
 * Hands React Native one VideoFrameExtractorModule, built on the supplied application context, as
 * its only native module, and supplies no view managers.
 */
package com.veldator.videoframeextractor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class VideoFrameExtractorPackage : ReactPackage {
    override fun createNativeModules(ctx: ReactApplicationContext): List<NativeModule> =
        listOf(VideoFrameExtractorModule(ctx))
    override fun createViewManagers(ctx: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
