/*
 * Runs detectFaces on pictures written to the cache dir and checks the answered boxes, image
 * sizes, head angle, landmarks, error codes and the BitmapCache entry. The detector on this
 * classpath counts each exact colour other than the top-left pixel's as one face. Each solid
 * rectangle is therefore a face with a known box, and its landmarks sit at the template's
 * fractions of that box.
 */
package com.veldator.facedetection

import android.graphics.Color
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.veldator.BitmapCache
import com.veldator.RecordingPromise
import com.veldator.picture
import com.veldator.savedAsPng
import com.veldator.savedAsSidewaysJpeg
import com.veldator.startedModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FaceDetectionModuleTest {
    private val module = startedModule<FaceDetectionModule>("FaceDetectionModule")

    /**
     * The promise is read without await(), so these tests expect the answer to be in place when
     * detectFaces returns; the Task here runs its listeners at once.
     */
    private fun detect(uri: String, fast: Boolean = false) =
        RecordingPromise().also { module.detectFaces(uri, fast, it) }

    private fun ReadableMap.box() = getMap("boundingBox")!!.let {
        listOf(it.getInt("x"), it.getInt("y"), it.getInt("width"), it.getInt("height"))
    }

    private fun ReadableArray.boxes() = (0 until size()).map { getMap(it)!!.box() }

    @Test
    fun largeImageIsDetectedAtHalfSizeAndAnsweredInOriginalPixels() {
        val uri = picture(3000, 2000, Color.WHITE,
            intArrayOf(300, 200, 900, 1000) to Color.RED,
            intArrayOf(1600, 400, 2400, 1400) to Color.BLUE).savedAsPng("large.png")

        val faces = detect(uri).value as ReadableArray

        // At half size red is (150,100)-(450,500), which doubles to 600×800 at (300,200). Red
        // comes first because the scan reaches its top row before blue's.
        assertEquals(listOf(listOf(300, 200, 600, 800), listOf(1600, 400, 800, 1000)), faces.boxes())
        val face = faces.getMap(0)!!
        assertEquals(3000, face.getInt("imageWidth"))
        assertEquals(2000, face.getInt("imageHeight"))
        assertEquals(0.0, face.getDouble("headEulerAngleZ"), 0.0)
        val landmarks = face.getMap("landmarks")!!
        for (name in listOf("leftEye", "rightEye", "nose", "mouthLeft", "mouthRight")) landmarks.getMap(name)!!
        // The left eye sits at the template's (38.2946, 51.6963)/112 of the box.
        assertEquals(300 + 600 * 38.2946 / 112, landmarks.getMap("leftEye")!!.getDouble("x"), 0.01)
        assertEquals(200 + 800 * 51.6963 / 112, landmarks.getMap("leftEye")!!.getDouble("y"), 0.01)

        val (cached, sampleSize) = BitmapCache.get(uri)!!
        assertEquals(listOf(1500, 1000, 2), listOf(cached.width, cached.height, sampleSize))

        // With the bitmap now cached, a fast-mode call must give the same boxes; the detector here
        // finds the same faces in either mode.
        assertEquals(faces.boxes(), (detect(uri, fast = true).value as ReadableArray).boxes())
    }

    @Test
    fun imageUnder2560IsDecodedAtFullSize() {
        val uri = picture(2559, 1000, Color.WHITE, intArrayOf(101, 103, 401, 307) to Color.GREEN)
            .savedAsPng("small.png")

        val faces = detect(uri).value as ReadableArray

        // Halving would put the box's left edge at 50.5, so the exact odd values show that the
        // 2559 px wide image was not downscaled.
        assertEquals(listOf(listOf(101, 103, 300, 204)), faces.boxes())
        assertEquals(1, BitmapCache.get(uri)!!.second)
    }

    @Test
    fun sidewaysPhotoIsAnsweredUpright() {
        // Stored 320×160 with the face at (32,16)-(96,64); shown turned 90° clockwise, the image
        // is 160×320 and the face is at (96,32)-(144,96).
        val uri = picture(320, 160, Color.WHITE, intArrayOf(32, 16, 96, 64) to Color.BLACK)
            .savedAsSidewaysJpeg("sideways.jpg")

        val faces = detect(uri).value as ReadableArray

        // A 90° clockwise turn maps stored (x, y) to (160 − y, x), so x runs from 160 − 64 to 160
        // − 16 and y from 32 to 96.
        assertEquals(listOf(listOf(96, 32, 48, 64)), faces.boxes())
        assertEquals(listOf(160, 320), faces.getMap(0)!!.let { listOf(it.getInt("imageWidth"), it.getInt("imageHeight")) })
    }

    @Test
    fun unreadableInputsAreRejected() {
        val missing = "file:///nonexistent/none.png"
        assertEquals("DETECTION_ERROR", detect(missing).code)

        val text = File.createTempFile("notimage", ".png").apply { writeText("not an image") }
        // A file that exists but does not decode gets a different code from a missing file and
        // leaves nothing in BitmapCache.
        assertEquals("DECODE_ERROR", detect(text.toURI().toString()).code)
        assertNull(BitmapCache.get(text.toURI().toString()))
    }
}
