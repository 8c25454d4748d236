/*
 * Samples up to maxFrames still images spread evenly across a video's duration on a background
 * thread, saves each as a JPEG in the app cache and resolves the promise with their file URIs. One
 * MediaMetadataRetriever is opened per call and released on every exit path, including the early
 * duration rejection and the catch block.
 */
package com.veldator.videoframeextractor

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeArray
import java.io.File
import java.io.FileOutputStream

class VideoFrameExtractorModule(private val reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext) {

    override fun getName() = "VideoFrameExtractorModule"

    @ReactMethod
    fun extractFrames(videoUri: String, maxFrames: Int, promise: Promise) {
        // Each call starts its own thread, so decoding and file writes stay off the calling thread
        // and the promise is settled from that new thread.
        Thread {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(reactContext, Uri.parse(videoUri))
                val durationStr = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION
                )
                val durationMs = durationStr?.toLongOrNull() ?: 0L
                if (durationMs <= 0) {
                    retriever.release()
                    promise.reject("INVALID_VIDEO", "Could not read video duration.")
                    return@Thread
                }

                // A zero or negative maxFrames still yields one sample.
                val count = maxFrames.coerceAtLeast(1)
                val frameUris = mutableListOf<String>()
                val cacheDir = reactContext.cacheDir
                val timestamp = System.currentTimeMillis()

                for (i in 0 until count) {
                    // Samples sit at the midpoints of equal slices, never at the very start or
                    // end; e.g. count 4 over 8000 ms gives 1, 3, 5 and 7 seconds, passed on in
                    // microseconds.
                    val fraction = (i + 0.5) / count
                    val timeUs = (durationMs * fraction * 1000).toLong()
                    // The nearest sync frame comes back, so neighbouring samples may repeat an
                    // image; a null frame skips this index without failing the call.
                    val frame = retriever.getFrameAtTime(
                        timeUs,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                    ) ?: continue

                    // Cap the longer side at 1280 px
                    val maxDim = maxOf(frame.width, frame.height)
                    val scaled = if (maxDim > 1280) {
                        // E.g. 1920×1080 gives scale 0.667 and a 1280×720 result.
                        val scale = 1280f / maxDim
                        Bitmap.createScaledBitmap(
                            frame,
                            (frame.width * scale).toInt(),
                            (frame.height * scale).toInt(),
                            true
                        )
                    } else frame

                    // The call's start time in the name keeps files from separate calls apart;
                    // skipped indices leave gaps in the numbering.
                    val outFile = File(cacheDir, "vframe_${timestamp}_$i.jpg")
                    FileOutputStream(outFile).use { fos ->
                        scaled.compress(Bitmap.CompressFormat.JPEG, 85, fos)
                    }
                    frameUris.add("file://${outFile.absolutePath}")

                    if (scaled !== frame) scaled.recycle()
                    frame.recycle()
                }

                retriever.release()

                if (frameUris.isEmpty()) {
                    promise.reject("EXTRACTION_FAILED", "No frames could be extracted from this video.")
                    return@Thread
                }

                val result = WritableNativeArray()
                frameUris.forEach { result.pushString(it) }
                promise.resolve(result)

            } catch (e: Exception) {
                try { retriever.release() } catch (_: Exception) {}
                promise.reject("EXTRACTION_FAILED", e.message ?: "Frame extraction failed")
            }
        }.start()
    }
}
