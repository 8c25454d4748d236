// Stand-in for ML Kit's Face and FaceLandmark: a box, its landmarks and an upright head.
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect

class Face(val boundingBox: Rect, private val landmarks: Map<Int, FaceLandmark>) {
    val headEulerAngleZ = 0f

    fun getLandmark(landmarkType: Int): FaceLandmark? = landmarks[landmarkType]
}

class FaceLandmark(val position: PointF) {
    companion object {
        const val LEFT_EYE = 1
        const val RIGHT_EYE = 2
        const val NOSE_BASE = 3
        const val MOUTH_LEFT = 4
        const val MOUTH_RIGHT = 5
    }
}
