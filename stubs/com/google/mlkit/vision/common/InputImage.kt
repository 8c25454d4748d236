// Stand-in for ML Kit's InputImage: holds the bitmap that the stand-in detector reads.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        /** Only upright images (rotation 0) are passed by the app. */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap)
    }
}
