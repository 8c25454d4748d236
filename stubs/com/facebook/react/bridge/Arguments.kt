// Stand-in for React Native's maps and arrays: they keep what is put into them, so that a caller
// can read the answer back.
package com.facebook.react.bridge

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = WritableNativeMap()

    @JvmStatic
    fun createArray(): WritableArray = WritableNativeArray()
}

interface ReadableMap {
    fun hasKey(name: String): Boolean
    fun getInt(name: String): Int
    fun getDouble(name: String): Double
    fun getMap(name: String): ReadableMap?
}

interface WritableMap : ReadableMap {
    fun putInt(key: String, value: Int)
    fun putDouble(key: String, value: Double)
    fun putMap(key: String, value: ReadableMap?)
}

interface ReadableArray {
    fun size(): Int
    fun getMap(index: Int): ReadableMap?
    fun getString(index: Int): String?
}

interface WritableArray : ReadableArray {
    fun pushMap(map: ReadableMap?)
    fun pushString(string: String?)
}

class WritableNativeMap : WritableMap {
    private val values = LinkedHashMap<String, Any?>()

    override fun hasKey(name: String) = values.containsKey(name)
    /**
     * A missing key fails the cast here with a cast exception, whereas React Native's map throws
     * NoSuchKeyException.
     */
    override fun getInt(name: String) = values[name] as Int
    override fun getDouble(name: String) = values[name] as Double
    override fun getMap(name: String) = values[name] as ReadableMap?
    override fun putInt(key: String, value: Int) { values[key] = value }
    override fun putDouble(key: String, value: Double) { values[key] = value }
    override fun putMap(key: String, value: ReadableMap?) { values[key] = value }
}

class WritableNativeArray : WritableArray {
    private val values = ArrayList<Any?>()

    override fun size() = values.size
    override fun getMap(index: Int) = values[index] as ReadableMap?
    override fun getString(index: Int) = values[index] as String?
    override fun pushMap(map: ReadableMap?) { values.add(map) }
    override fun pushString(string: String?) { values.add(string) }
}
