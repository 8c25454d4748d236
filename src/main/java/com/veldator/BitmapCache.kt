/*
 * Keeps at most one decoded bitmap copy, keyed by its URI string, together with the sample size
 * used to decode it. All methods lock on the object, so calls from different threads never see a
 * half-updated entry.
 */
package com.veldator

import android.graphics.Bitmap

object BitmapCache {
    private var cachedBitmap: Bitmap? = null
    private var cachedUri: String? = null
    private var cachedSampleSize: Int = 1

    @Synchronized
    fun put(uri: String, bitmap: Bitmap, sampleSize: Int) {
        if (cachedUri != uri) cachedBitmap?.recycle()
        cachedUri = uri
        // Stores an immutable copy, so the caller can recycle its own bitmap while the cached one
        // stays usable; ARGB_8888 is used when the config is null.
        cachedBitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        cachedSampleSize = sampleSize
    }

    @Synchronized
    fun get(uri: String): Pair<Bitmap, Int>? {
        if (cachedUri != uri || cachedBitmap == null || cachedBitmap!!.isRecycled) return null
        return Pair(cachedBitmap!!, cachedSampleSize)
    }

    @Synchronized
    fun clear() {
        cachedBitmap?.recycle()
        cachedBitmap = null
        cachedUri = null
    }
}
