// Stand-in for React Native's Promise: the caller hands it in and receives the answer through it.
package com.facebook.react.bridge

interface Promise {
    fun resolve(value: Any?)

    fun reject(code: String, message: String?)
}
