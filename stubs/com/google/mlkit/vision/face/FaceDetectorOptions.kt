// Stand-in for ML Kit's FaceDetectorOptions. Fast and accurate modes find the same faces here,
// and classification is never done, so only the landmark mode and the minimum face size are kept.
package com.google.mlkit.vision.face

class FaceDetectorOptions private constructor(val landmarkMode: Int, val minFaceSize: Float) {

    class Builder {
        private var landmarkMode = LANDMARK_MODE_NONE
        private var minFaceSize = 0.1f

        fun setPerformanceMode(performanceMode: Int) = this
        fun setLandmarkMode(landmarkMode: Int) = apply { this.landmarkMode = landmarkMode }
        fun setClassificationMode(classificationMode: Int) = this
        fun setMinFaceSize(minFaceSize: Float) = apply { this.minFaceSize = minFaceSize }
        fun build() = FaceDetectorOptions(landmarkMode, minFaceSize)
    }

    companion object {
        const val LANDMARK_MODE_NONE = 1
        const val LANDMARK_MODE_ALL = 2
        const val CLASSIFICATION_MODE_NONE = 1
        const val PERFORMANCE_MODE_FAST = 1
        const val PERFORMANCE_MODE_ACCURATE = 2
    }
}
