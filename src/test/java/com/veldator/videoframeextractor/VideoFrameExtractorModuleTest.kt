/*
 * Registers videos with Robolectric's ShadowMediaMetadataRetriever, calls extractFrames and checks
 * the frame files it answers with. The expected sample times are the midpoints of maxFrames equal
 * segments of the duration, and times that have no frame are skipped. Frames are expected at most
 * 1280 px wide and written as JPEGs to the cache dir.
 */
package com.veldator.videoframeextractor

import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.net.Uri
import com.facebook.react.bridge.ReadableArray
import com.veldator.RecordingPromise
import com.veldator.picture
import com.veldator.startedModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoFrameExtractorModuleTest {
    private val module = startedModule<VideoFrameExtractorModule>("VideoFrameExtractorModule")
    private val context = RuntimeEnvironment.getApplication()

    /** Registers a video with the decoder's stand-in: its duration and a frame at each time (µs). */
    private fun video(name: String, durationMs: String?, width: Int, height: Int, vararg timesUs: Long): String {
        val uri = "file:///videos/$name.mp4"
        // The shadow looks metadata and frames up by DataSource, so this one is built from the
        // application context and the URI that extractFrames is given.
        val source = DataSource.toDataSource(context, Uri.parse(uri))
        durationMs?.let { ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, it) }
        for (t in timesUs) ShadowMediaMetadataRetriever.addFrame(source, t, picture(width, height, Color.BLUE))
        return uri
    }

    private fun extract(uri: String, maxFrames: Int) =
        RecordingPromise().also { module.extractFrames(uri, maxFrames, it) }.await()

    /** Each answered URI as its JPEG file's decoded width and height, checking it is in the cache dir. */
    private fun sizes(answer: Any?) = (answer as ReadableArray).let { frames ->
        (0 until frames.size()).map {
            val file = File(Uri.parse(frames.getString(it)).path!!)
            assertEquals(context.cacheDir, file.parentFile)
            val bitmap = file.inputStream().use { stream -> BitmapFactory.decodeStream(stream) }
            listOf(bitmap.width, bitmap.height)
        }
    }

    @Test
    fun framesAreSampledAtSegmentMidpointsAndCappedAt1280() {
        // 10 s in 4 segments of 2.5 s gives midpoints 1.25, 3.75, 6.25 and 8.75 s; 1920×1080
        // scaled to 1280 wide is 720 high.
        val uri = video("ten", "10000", 1920, 1080, 1_250_000, 3_750_000, 6_250_000, 8_750_000)

        assertEquals(List(4) { listOf(1280, 720) }, sizes(extract(uri, 4).value))
    }

    @Test
    fun atLeastOneFrameIsTakenAndMissingFramesAreSkipped() {
        val uri = video("mid", "10000", 640, 480, 5_000_000, 7_500_000)

        // maxFrames 0 still takes one frame, at 5 s, the midpoint of a single 10 s segment; 640 px
        // needs no scaling.
        assertEquals(listOf(listOf(640, 480)), sizes(extract(uri, 0).value))
        // Of 2.5 s and 7.5 s only 7.5 s has a frame.
        assertEquals(1, (extract(uri, 2).value as ReadableArray).size())
    }

    @Test
    fun videosWithoutDurationOrFramesAreRejected() {
        // No duration metadata gives INVALID_VIDEO; a duration with no frame at any sampled time
        // gives EXTRACTION_FAILED.
        assertEquals("INVALID_VIDEO", extract(video("noduration", null, 0, 0), 4).code)
        assertEquals("EXTRACTION_FAILED", extract(video("noframes", "10000", 0, 0), 4).code)
    }
}
