// Stand-in for ML Kit face detection, which no registry here serves. It finds no real faces: the
// top-left pixel's colour is the background, and each other exact colour in the bitmap is one
// face, boxed by the smallest Rect that holds its pixels.
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions) = FaceDetector(options)
}

class FaceDetector internal constructor(private val options: FaceDetectorOptions) {

    fun process(image: InputImage): Task<List<Face>> = Task.run { detect(image) }

    private fun detect(image: InputImage): List<Face> {
        val bitmap = image.bitmap
        val width = bitmap.width
        val pixels = IntArray(width * bitmap.height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.height)
        val background = pixels[0]
        val boxes = LinkedHashMap<Int, Rect>()
        for (i in pixels.indices) {
            if (pixels[i] == background) continue
            val x = i % width
            val y = i / width
            val box = boxes.getOrPut(pixels[i]) { Rect(x, y, x + 1, y + 1) }
            box.union(x, y)
            box.union(x + 1, y + 1)
        }
        return boxes.values
            .filter { it.width() >= options.minFaceSize * width }
            .map { Face(it, if (options.landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL) landmarks(it) else emptyMap()) }
    }

    /** The five ArcFace template points (over 112) placed at the same fractions of the box. */
    private fun landmarks(box: Rect): Map<Int, FaceLandmark> =
        listOf(
            FaceLandmark.LEFT_EYE to PointF(38.2946f, 51.6963f),
            FaceLandmark.RIGHT_EYE to PointF(73.5318f, 51.5014f),
            FaceLandmark.NOSE_BASE to PointF(56.0252f, 71.7366f),
            FaceLandmark.MOUTH_LEFT to PointF(41.5493f, 92.3655f),
            FaceLandmark.MOUTH_RIGHT to PointF(70.7299f, 92.2041f)
        ).associate { (type, p) ->
            type to FaceLandmark(PointF(box.left + box.width() * p.x / 112f, box.top + box.height() * p.y / 112f))
        }
}
