// Stand-in for a camera device (a device is not rebuilt): it has an id and its own info.
package standin

import cameracore.InternalCamera

class StandInCamera(val cameraId: String) : InternalCamera {
    private val info = Info(cameraId)

    override fun cameraInfo(): Any = info

    data class Info(val cameraId: String)
}
