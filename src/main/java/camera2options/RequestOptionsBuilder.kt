/*
 * Collects capture request options keyed by CaptureRequest.Key; the map holds one pair per key, so
 * setting a key again replaces both its value and its priority.
 */
package camera2options

import android.hardware.camera2.CaptureRequest
import cameracore.OptionPriority

/** Collects capture request options, each with its priority. */
class RequestOptionsBuilder {
    val options = HashMap<CaptureRequest.Key<*>, Pair<Any?, OptionPriority>>()

    fun <T> setCaptureRequestOption(key: CaptureRequest.Key<T>, value: T, priority: OptionPriority) {
        options[key] = Pair(value, priority)
    }
}
