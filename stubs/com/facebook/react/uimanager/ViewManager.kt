// Stand-in for React Native's ViewManager; the app's packages supply none.
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
