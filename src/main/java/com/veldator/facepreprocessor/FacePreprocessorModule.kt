package com.veldator.facepreprocessor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.util.Base64
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.veldator.ExifRotation
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Native Android face preprocessing for ArcFace.
 *
 * preprocessFaceAligned() — aligns the face to the ArcFace five-point template
 *   using the given landmarks and returns normalized float pixels.
 *
 * preprocessFace() — bbox fallback, crops from the loaded image.
 */
class FacePreprocessorModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript looks this module up by this name, so renaming it breaks callers.
     */
    override fun getName() = "FacePreprocessorModule"

    // ── Load original image at full resolution ─────────────────────────────────

    /**
     * Returns Pair(originalBitmap, scaleFactor). Incoming coordinates are
     * divided by scaleFactor, which is currently always 1.
     */
    private fun loadBitmap(imageUri: String): Pair<Bitmap, Int> {
        // Decodes at full resolution, turned upright as detectFaces does, so landmark and bbox
        // coordinates must be in the original upright image's pixel space.
        val uri = Uri.parse(imageUri)
        val stream = reactContext.contentResolver.openInputStream(uri)
            ?: throw Exception("Cannot open: $imageUri")
        val bmp = stream.use { BitmapFactory.decodeStream(it) }
            ?: throw Exception("Failed to decode: $imageUri")
        return Pair(ExifRotation.upright(bmp, ExifRotation.degrees(reactContext, uri)), 1)
    }

    // ── preprocessFaceAligned ──────────────────────────────────────────────────

    @ReactMethod
    fun preprocessFaceAligned(
        imageUri: String,
        leftEyeX: Float, leftEyeY: Float,
        rightEyeX: Float, rightEyeY: Float,
        noseX: Float, noseY: Float,
        mouthLeftX: Float, mouthLeftY: Float,
        mouthRightX: Float, mouthRightY: Float,
        targetSize: Int,
        promise: Promise
    ) {
        try {
            // The returned scale is always 1, so sx below is 1 and coordinates pass through
            // unchanged.
            val (bmp, scale) = loadBitmap(imageUri)

            // Map landmark coordinates into bitmap pixels.
            val sx = 1f / scale

            // Point order must match dst pair for pair; swapping the eyes mirrors the aligned
            // face.
            val src = floatArrayOf(
                leftEyeX * sx,  leftEyeY * sx,
                rightEyeX * sx,  rightEyeY * sx,
                noseX * sx, noseY * sx,
                mouthLeftX * sx,  mouthLeftY * sx,
                mouthRightX * sx,  mouthRightY * sx
            )

            // ArcFace standard destination for 112×112, scaled to targetSize.
            // Order: left eye · right eye · nose · left mouth · right mouth
            val dst = floatArrayOf(
                targetSize * 38.2946f / 112f, targetSize * 51.6963f / 112f,
                targetSize * 73.5318f / 112f, targetSize * 51.5014f / 112f,
                targetSize * 56.0252f / 112f, targetSize * 71.7366f / 112f,
                targetSize * 41.5493f / 112f, targetSize * 92.3655f / 112f,
                targetSize * 70.7299f / 112f, targetSize * 92.2041f / 112f
            )

            // M maps bitmap pixels to output pixels, so it serves directly as the draw matrix.
            val M = estimateSimilarityTransform(src, dst, targetSize)

            // A new bitmap starts fully transparent; pixels the warp leaves uncovered read as 0
            // and normalize to about -0.996.
            val aligned = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888)
            // FILTER_BITMAP_FLAG gives bilinear sampling rather than nearest-neighbour when the
            // face is scaled or rotated.
            Canvas(aligned).drawBitmap(bmp, M, Paint(Paint.FILTER_BITMAP_FLAG))

            // pixelsToBase64 recycles aligned, so it must not be used after this call.
            promise.resolve(pixelsToBase64(aligned, targetSize))
        } catch (e: Exception) {
            promise.reject("PREPROCESS_ERROR", e.message)
        }
    }

    // ── preprocessFace (bbox fallback) ────────────────────────────────────────

    @ReactMethod
    fun preprocessFace(
        imageUri: String,
        x: Int, y: Int,
        width: Int, height: Int,
        targetSize: Int,
        promise: Promise
    ) {
        try {
            val (bmp, scale) = loadBitmap(imageUri)

            // Map bbox coords into bitmap pixels
            val sx = 1f / scale
            val bx = (x * sx).toInt()
            val by = (y * sx).toInt()
            val bw = (width * sx).toInt()
            val bh = (height * sx).toInt()

            // Pads 25% of the box on each side; e.g. a 100×80 box at (200,150) gets pad 25 and
            // padY 20, giving a crop from (175,130) to (325,250).
            val pad = (bw * 0.25f).toInt()
            val padY = (bh * 0.25f).toInt()
            val x1 = (bx - pad).coerceAtLeast(0)
            val y1 = (by - padY).coerceAtLeast(0)
            // Clamping to the image bounds makes crops near an edge smaller and off-centre.
            val x2 = (bx + bw + pad).coerceAtMost(bmp.width)
            val y2 = (by + bh + padY).coerceAtMost(bmp.height)

            // A box wholly outside the image gives a zero or negative size, and createBitmap
            // throws, which rejects the promise.
            val cropped = Bitmap.createBitmap(bmp, x1, y1, x2 - x1, y2 - y1)
            // Stretches to a square, so a non-square crop is distorted rather than letterboxed.
            val resized = Bitmap.createScaledBitmap(cropped, targetSize, targetSize, true)
            // A crop already targetSize square comes back as the same object; it must not be
            // recycled before pixelsToBase64 reads it.
            if (resized !== cropped) cropped.recycle()

            promise.resolve(pixelsToBase64(resized, targetSize))
        } catch (e: Exception) {
            promise.reject("PREPROCESS_ERROR", e.message)
        }
    }

    // ── HWC + normalize → base64 ──────────────────────────────────────────────

    private fun pixelsToBase64(bitmap: Bitmap, targetSize: Int): String {
        // The bitmap must be at least targetSize×targetSize; both callers create it at exactly
        // that size.
        val pixels = IntArray(targetSize * targetSize)
        bitmap.getPixels(pixels, 0, targetSize, 0, 0, targetSize, targetSize)
        // This consumes the bitmap, so callers must not touch it afterwards.
        bitmap.recycle()

        // Each pixel takes 3 float32 channels of 4 bytes; targetSize 112 gives 112·112·12 = 150528
        // bytes, in little-endian order.
        val buf = ByteBuffer.allocate(pixels.size * 3 * 4).order(ByteOrder.LITTLE_ENDIAN)

        for (pixel in pixels) {
            // Android packs pixels as ARGB; alpha is dropped and R, G, B are written interleaved
            // per pixel (HWC).
            val r = ((pixel shr 16) and 0xFF).toFloat()
            val g = ((pixel shr 8) and 0xFF).toFloat()
            val b = (pixel and 0xFF).toFloat()

            // Maps 0..255 to about -0.996..0.996; e.g. 255 gives 127.5/128 ≈ 0.996.
            buf.putFloat((r - 127.5f) / 128f)
            buf.putFloat((g - 127.5f) / 128f)
            buf.putFloat((b - 127.5f) / 128f)
        }

        // NO_WRAP keeps the encoded string free of line breaks.
        return Base64.encodeToString(buf.array(), Base64.NO_WRAP)
    }

    // ── Least-squares similarity transform ────────────────────────────────────
    // Finds rotation + scale + translation mapping src → dst

    private fun estimateSimilarityTransform(
        src: FloatArray,
        dst: FloatArray,
        outputSize: Int
    ): Matrix {
        // src and dst must hold the same number of x,y pairs; here n is 5.
        val n = src.size / 2

        var srcCx = 0f; var srcCy = 0f
        var dstCx = 0f; var dstCy = 0f
        for (i in 0 until n) {
            srcCx += src[i * 2];     srcCy += src[i * 2 + 1]
            dstCx += dst[i * 2];     dstCy += dst[i * 2 + 1]
        }
        srcCx /= n; srcCy /= n
        dstCx /= n; dstCy /= n

        // srcVar becomes the mean squared distance of the source points from their centroid.
        var srcVar = 0f
        for (i in 0 until n) {
            val dx = src[i * 2] - srcCx
            val dy = src[i * 2 + 1] - srcCy
            srcVar += dx * dx + dy * dy
        }
        srcVar /= n
        // The floor avoids dividing by zero when all source landmarks coincide.
        if (srcVar < 1e-6f) srcVar = 1e-6f

        var sumCos = 0f
        var sumSin = 0f
        for (i in 0 until n) {
            val sx = src[i * 2] - srcCx
            val sy = src[i * 2 + 1] - srcCy
            val dx = dst[i * 2] - dstCx
            val dy = dst[i * 2 + 1] - dstCy
            // Summed dot products yield s·cosθ and summed cross products yield s·sinθ.
            sumCos += sx * dx + sy * dy
            sumSin += sx * dy - sy * dx
        }

        // From here on these hold s·cosθ and s·sinθ; e.g. s=2 and θ=90° give 0 and 2.
        sumCos /= (n * srcVar)
        sumSin /= (n * srcVar)

        // The translation moves the transformed source centroid onto the dst centroid.
        val tx = dstCx - sumCos * srcCx + sumSin * srcCy
        val ty = dstCy - sumSin * srcCx - sumCos * srcCy

        val m = Matrix()
        // Row-major [a −b tx; b a ty; 0 0 1], the layout Matrix.setValues expects.
        m.setValues(floatArrayOf(
            sumCos, -sumSin, tx,
            sumSin,  sumCos, ty,
            0f,      0f,     1f
        ))
        return m
    }
}
