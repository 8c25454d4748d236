/*
 * Calls preprocessFaceAligned and preprocessFace on pictures with known colour regions and reads
 * each answer back as Base64 little-endian floats, three per pixel, row by row. Each checked pixel
 * lies far from a colour edge, so it shows one known input colour. PNG inputs are compared exactly
 * after normalizing, and JPEG inputs by a threshold on the sign.
 */
package com.veldator.facepreprocessor

import android.graphics.Color
import android.util.Base64
import com.veldator.RecordingPromise
import com.veldator.picture
import com.veldator.savedAsPng
import com.veldator.savedAsSidewaysJpeg
import com.veldator.startedModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class FacePreprocessorModuleTest {
    private val module = startedModule<FacePreprocessorModule>("FacePreprocessorModule")

    /** Decodes the answer into floats and reads the pixel at (x, y) back as its three RGB floats. */
    private class Floats(answer: Any?, val size: Int) {
        val floats = ByteBuffer.wrap(Base64.decode(answer as String, Base64.NO_WRAP))
            .order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer()

        // Pixel (x, y) starts at float (y × size + x) × 3; for (90, 20) at size 112 that is 6990.
        fun at(x: Int, y: Int) = (0 until 3).map { floats.get((y * size + x) * 3 + it) }
    }

    /**
     * (c − 127.5) / 128 maps 0..255 to about −0.996..0.996; grey 128 gives 0.00390625 and 200
     * gives 0.56640625, compared exactly.
     */
    private fun normalized(colour: Int) =
        listOf(Color.red(colour), Color.green(colour), Color.blue(colour)).map { (it - 127.5f) / 128f }

    private val topLeft = Color.rgb(200, 40, 10)
    private val topRight = Color.rgb(10, 90, 250)
    private val bottomLeft = Color.rgb(60, 220, 130)
    private val bottomRight = Color.rgb(250, 250, 0)

    @Test
    fun alignedFaceIsWarpedOntoTheTemplate() {
        val uri = picture(224, 224, topLeft,
            intArrayOf(112, 0, 224, 112) to topRight,
            intArrayOf(0, 112, 112, 224) to bottomLeft,
            intArrayOf(112, 112, 224, 224) to bottomRight).savedAsPng("quadrants.png")
        // Template points doubled, in the order left eye, right eye, nose, mouth left, mouth
        // right, each as x then y.
        val p = floatArrayOf(38.2946f, 51.6963f, 73.5318f, 51.5014f, 56.0252f, 71.7366f,
            41.5493f, 92.3655f, 70.7299f, 92.2041f).map { it * 2 }
        val promise = RecordingPromise()

        module.preprocessFaceAligned(uri, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], 112, promise)

        // Landmarks at twice the template: each output pixel shows the input at twice its coordinates.
        val out = Floats(promise.value, 112)
        assertEquals(112 * 112 * 3, out.floats.limit())
        // Output (20,20) shows input (40,40) and (90,20) shows (180,40), each well inside one 112
        // px quadrant and away from the edge at 112.
        assertEquals(normalized(topLeft), out.at(20, 20))
        assertEquals(normalized(topRight), out.at(90, 20))
        assertEquals(normalized(bottomLeft), out.at(20, 90))
        assertEquals(normalized(bottomRight), out.at(90, 90))
    }

    private val grey = Color.rgb(128, 128, 128)

    private fun crop(uri: String, x: Int, y: Int, width: Int, height: Int, targetSize: Int = 112) =
        RecordingPromise().also { module.preprocessFace(uri, x, y, width, height, targetSize, it) }

    @Test
    fun boxIsCroppedWithPaddingAndStretched() {
        val uri = picture(200, 200, grey, intArrayOf(50, 50, 150, 150) to Color.RED).savedAsPng("box.png")

        // Crop (25,25)-(175,175) onto 112 px: output 12 shows input 41, inside the padding.
        val out = Floats(crop(uri, 50, 50, 100, 100).value, 112)
        assertEquals(112 * 112 * 3, out.floats.limit())
        assertEquals(normalized(Color.RED), out.at(56, 56))
        assertEquals(normalized(grey), out.at(12, 56))
        // Output 100 down shows input about 25 + 100 × 150/112 ≈ 159, below the red edge at 150,
        // while output 56 shows input 100, inside the red.
        assertEquals(normalized(grey), out.at(56, 100))
    }

    @Test
    fun boxAtTheCornerIsClampedToTheImage() {
        val uri = picture(200, 200, grey, intArrayOf(0, 0, 100, 100) to Color.RED).savedAsPng("corner.png")

        // Crop (0,0)-(125,125) onto 64 px: output 48 shows input 94, output 56 shows input 109.
        val out = Floats(crop(uri, 0, 0, 100, 100, targetSize = 64).value, 64)
        // The padding would start at −25; clamped to 0, output 0 shows input 0, which is red.
        assertEquals(normalized(Color.RED), out.at(0, 0))
        assertEquals(normalized(Color.RED), out.at(48, 48))
        // Output 60 shows input about 60 × 125/64 ≈ 117, past the red square's edge at 100.
        assertEquals(normalized(grey), out.at(60, 60))
    }

    @Test
    fun boxFillingAnImageOfTargetSizeIsPassedThrough() {
        val uri = picture(112, 112, grey, intArrayOf(28, 28, 84, 84) to Color.RED).savedAsPng("whole.png")

        // Padding of a quarter of the size, 28 per side, would reach (−28,−28)-(140,140); clamped,
        // the crop is all 112×112 pixels, shown one to one.
        val out = Floats(crop(uri, 0, 0, 112, 112).value, 112)
        assertEquals(normalized(Color.RED), out.at(56, 56))
        assertEquals(normalized(grey), out.at(5, 5))
    }

    @Test
    fun sidewaysPhotoIsCroppedUpright() {
        // Shown turned 90° clockwise, the black face stored at (32,16)-(96,64) is at (96,32)-(144,96).
        val uri = picture(320, 160, Color.WHITE, intArrayOf(32, 16, 96, 64) to Color.BLACK)
            .savedAsSidewaysJpeg("sideways.jpg")

        // Crop (84,16)-(156,112): output 5 shows input 87, left of the face.
        val out = Floats(crop(uri, 96, 32, 48, 64).value, 112)
        // Output (56,56) shows input about (120, 64), inside the face. JPEG shifts colours
        // slightly, so each channel is checked against ±0.9.
        assertTrue(out.at(56, 56).all { it < -0.9f })
        assertTrue(out.at(5, 56).all { it > 0.9f })
    }

    @Test
    fun boxOutsideTheImageAndMissingFilesAreRejected() {
        val uri = picture(200, 200, grey).savedAsPng("empty.png")
        // A box at (300,300) lies wholly outside the 200×200 image.
        assertEquals("PREPROCESS_ERROR", crop(uri, 300, 300, 50, 50).code)
        assertEquals("PREPROCESS_ERROR", crop("file:///nonexistent/none.png", 0, 0, 10, 10).code)
        val promise = RecordingPromise()
        // A missing file is rejected with the same code by the aligned path.
        module.preprocessFaceAligned("file:///nonexistent/none.png", 1f, 1f, 2f, 1f, 1f, 2f, 1f, 3f, 2f, 3f, 112, promise)
        assertEquals("PREPROCESS_ERROR", promise.code)
    }
}
