/*
 * Starts MainActivity under Robolectric and checks the app name, the activity title and the three
 * native modules that the application's React host registered by name.
 */
package com.veldator

import com.facebook.react.bridge.NativeModule
import com.veldator.facedetection.FaceDetectionModule
import com.veldator.facepreprocessor.FacePreprocessorModule
import com.veldator.videoframeextractor.VideoFrameExtractorModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appStartsWithItsThreeModulesRegistered() {
        // setup() drives the activity through creation, and the test relies on that having started
        // the React host; otherwise currentReactContext below is null.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val application = activity.application
        assertTrue(application is MainApplication)
        assertEquals("veldator", activity.getString(R.string.app_name))
        assertEquals(activity.getString(R.string.app_name), activity.title.toString())

        val context = (application as MainApplication).reactHost.currentReactContext!!
        // A name that was not registered gives null, and the cast then throws instead of failing
        // an assertion.
        val modules = listOf("FaceDetectionModule", "FacePreprocessorModule", "VideoFrameExtractorModule")
            .map { context.getNativeModule(it) as NativeModule }
        assertTrue(modules[0] is FaceDetectionModule)
        assertTrue(modules[1] is FacePreprocessorModule)
        assertTrue(modules[2] is VideoFrameExtractorModule)
    }
}
