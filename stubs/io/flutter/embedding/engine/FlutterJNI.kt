// Stand-in for the Flutter engine's JNI bridge (the engine is a host, not rebuilt): the engine's
// log call writes the message to android's log.
package io.flutter.embedding.engine

import android.util.Log

object FlutterJNI {
    @JvmStatic
    fun a(message: String) {
        Log.i("flutter", message)
    }
}
