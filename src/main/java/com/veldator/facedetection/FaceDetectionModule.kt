/*
 * Runs ML Kit face detection on an image from a content URI and returns the results to JavaScript
 * through a promise. detectFaces reads the URI twice: once for bounds only, to choose a
 * power-of-two downsampling factor, and once for pixels, which are decoded smaller and turned
 * upright. A copy goes into BitmapCache, one of two detectors processes the bitmap, and each
 * face's box and landmarks are scaled back to full-resolution coordinates before the promise
 * resolves.
 */
package com.veldator.facedetection

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.veldator.BitmapCache
import com.veldator.ExifRotation
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark

class FaceDetectionModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Accurate mode with all landmarks and no classification; heads narrower than 5% of the image
     * width are ignored.
     */
    private val accurateDetector: FaceDetector =
        FaceDetection.getClient(
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setMinFaceSize(0.05f)
                .build()
        )

    /**
     * Same settings in fast mode, picked when useFastMode is true.
     */
    private val fastDetector: FaceDetector =
        FaceDetection.getClient(
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setMinFaceSize(0.05f)
                .build()
        )

    override fun getName() = "FaceDetectionModule"

    @ReactMethod
    fun detectFaces(imageUri: String, useFastMode: Boolean, promise: Promise) {
        try {
            val uri = Uri.parse(imageUri)

            // Bounds-only decoding fills outWidth and outHeight without allocating pixels. The
            // stream is consumed by this pass, so a second one is opened for the real decode.
            val boundsOpts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            val boundsStream = reactContext.contentResolver.openInputStream(uri)
            if (boundsStream == null) { promise.reject("READ_ERROR", "Cannot open image URI: $imageUri"); return }
            BitmapFactory.decodeStream(boundsStream, null, boundsOpts)
            boundsStream.close()

            // Width and height are those of the upright image that the EXIF rotation tag gives.
            val rotation = ExifRotation.degrees(reactContext, uri)
            // A rotation of 90 or 270 swaps the stored axes; a stored 4000x3000 image tagged 90
            // reports 3000x4000.
            val origWidth = if (rotation % 180 == 0) boundsOpts.outWidth else boundsOpts.outHeight
            val origHeight = if (rotation % 180 == 0) boundsOpts.outHeight else boundsOpts.outWidth
            val maxDim = maxOf(origWidth, origHeight)
            var sampleSize = 1
            // Doubles sampleSize while the halved longest side is still at least 1280. For maxDim
            // 4000, 4000/2=2000 passes and 4000/4=1000 fails, so sampleSize is 2 and the decode is
            // about 2000 pixels long. Images whose long side is under 2560 keep sampleSize 1.
            while (maxDim / (sampleSize * 2) >= 1280) sampleSize *= 2

            val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val decodeStream = reactContext.contentResolver.openInputStream(uri)
            if (decodeStream == null) { promise.reject("READ_ERROR", "Cannot open image URI: $imageUri"); return }
            // A null result from undecodable data skips the rotation, and the check below then
            // rejects the promise.
            val bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOpts)
                ?.let { ExifRotation.upright(it, rotation) }
            decodeStream.close()
            if (bitmap == null) { promise.reject("DECODE_ERROR", "Failed to decode image"); return }

            // Coordinates from the downsampled bitmap are scaled back to the original image
            val scale = sampleSize.toFloat()

            // Keep a copy in the shared cache
            BitmapCache.put(imageUri, bitmap, sampleSize)

            // Rotation 0: the decoded pixels were turned upright above.
            val image = InputImage.fromBitmap(bitmap, 0)
            val detector = if (useFastMode) fastDetector else accurateDetector

            // Detection finishes asynchronously, so the promise is settled only in these
            // listeners. Both listeners recycle the bitmap, which the cached copy survives.
            detector.process(image)
                .addOnSuccessListener { faces ->
                    val facesArray = Arguments.createArray()
                    for (face in faces) {
                        val faceMap = Arguments.createMap()

                        val boxMap = Arguments.createMap()
                        // Multiplying by sampleSize and truncating maps the edges back to the
                        // original image; with sampleSize 2, a left edge of 101 becomes 202.
                        boxMap.putInt("x",      (face.boundingBox.left   * scale).toInt())
                        boxMap.putInt("y",      (face.boundingBox.top    * scale).toInt())
                        boxMap.putInt("width",  (face.boundingBox.width()  * scale).toInt())
                        boxMap.putInt("height", (face.boundingBox.height() * scale).toInt())
                        faceMap.putMap("boundingBox", boxMap)

                        // Always return original image dimensions
                        faceMap.putInt("imageWidth",  origWidth)
                        faceMap.putInt("imageHeight", origHeight)

                        // Landmarks the detector did not find are left out of the map instead of
                        // being set to null.
                        val lmMap = Arguments.createMap()
                        face.getLandmark(FaceLandmark.LEFT_EYE)?.let    { lmMap.putMap("leftEye", pointToMap(it.position, scale)) }
                        face.getLandmark(FaceLandmark.RIGHT_EYE)?.let   { lmMap.putMap("rightEye", pointToMap(it.position, scale)) }
                        face.getLandmark(FaceLandmark.NOSE_BASE)?.let   { lmMap.putMap("nose", pointToMap(it.position, scale)) }
                        face.getLandmark(FaceLandmark.MOUTH_LEFT)?.let  { lmMap.putMap("mouthLeft", pointToMap(it.position, scale)) }
                        face.getLandmark(FaceLandmark.MOUTH_RIGHT)?.let { lmMap.putMap("mouthRight", pointToMap(it.position, scale)) }
                        faceMap.putMap("landmarks", lmMap)

                        faceMap.putDouble("headEulerAngleZ", face.headEulerAngleZ.toDouble())
                        facesArray.pushMap(faceMap)
                    }
                    bitmap.recycle()
                    promise.resolve(facesArray)
                }
                .addOnFailureListener { e -> bitmap.recycle(); promise.reject("DETECTION_ERROR", e.message) }

        } catch (e: Exception) {
            // Catches synchronous failures, such as a throwing URI stream open; detector errors
            // arrive through the failure listener instead.
            promise.reject("DETECTION_ERROR", e.message)
        }
    }

    /**
     * Scales a landmark by the same factor as the box but keeps fractional pixels as doubles.
     */
    private fun pointToMap(pos: PointF, scale: Float): WritableMap {
        val map = Arguments.createMap()
        map.putDouble("x", (pos.x * scale).toDouble())
        map.putDouble("y", (pos.y * scale).toDouble())
        return map
    }
}
