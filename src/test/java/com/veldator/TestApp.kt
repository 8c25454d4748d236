package com.veldator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Starts the app as Android does and returns the module that its React host registered. */
inline fun <reified T : NativeModule> startedModule(name: String): T {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    return (activity.application as MainApplication).reactHost.currentReactContext!!
        .getNativeModule(name) as T
}

/** A bitmap of one background colour with solid rectangles: (left, top, right, bottom) to colour. */
fun picture(width: Int, height: Int, background: Int, vararg boxes: Pair<IntArray, Int>): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(background)
    for ((box, colour) in boxes) {
        canvas.drawRect(box[0].toFloat(), box[1].toFloat(), box[2].toFloat(), box[3].toFloat(), Paint().apply { color = colour })
    }
    return bitmap
}

/** Writes the bitmap as a PNG in the cache dir and returns its file:// URI. */
fun Bitmap.savedAsPng(name: String): String {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file).toString()
}

/** Writes the bitmap as a JPEG whose EXIF orientation tag says to show it turned 90° clockwise. */
fun Bitmap.savedAsSidewaysJpeg(name: String): String {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { compress(Bitmap.CompressFormat.JPEG, 100, it) }
    ExifInterface(file).apply {
        setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
        saveAttributes()
    }
    return Uri.fromFile(file).toString()
}

/** Records the answer as the JavaScript caller would get it. */
class RecordingPromise : Promise {
    private val answered = CountDownLatch(1)
    var value: Any? = null
    var code: String? = null

    override fun resolve(value: Any?) { this.value = value; answered.countDown() }
    override fun reject(code: String, message: String?) { this.code = code; answered.countDown() }

    fun await(): RecordingPromise {
        assertTrue("no answer", answered.await(20, TimeUnit.SECONDS))
        return this
    }
}

