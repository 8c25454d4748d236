// Stand-in for React Native's NativeModule and its base class; JavaScript finds a module by getName().
package com.facebook.react.bridge

interface NativeModule {
    fun getName(): String
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

/** Marks a method that JavaScript may call. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ReactMethod
