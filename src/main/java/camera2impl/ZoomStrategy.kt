/*
 * Declares what a zoom implementation must do: read each capture result, add its request options,
 * accept a zoom ratio and report the outcome through a Completer, and give its crop region and
 * zoom range. CaptureOptionUnpacker copies a use case's config options into a SafeReaderProxy that
 * serves as the capture builder.
 */
package camera2impl

import android.graphics.Rect
import android.hardware.camera2.TotalCaptureResult
import camera2options.RequestOptionsBuilder
import cameracore.CaptureConfigBundle
import cameracore.SafeReaderProxy
import futures.Completer

interface ZoomStrategy {
    fun onCaptureResult(result: TotalCaptureResult)
    fun addRequestOption(builder: RequestOptionsBuilder)
    fun setZoomRatio(zoomRatio: Float, completer: Completer)
    fun getCropSensorRegion(): Rect
    fun getMinZoom(): Float
    fun getMaxZoom(): Float
    fun resetZoom()
}

/** Fills a capture builder from a use case's config; handed in by the caller in the config. */
interface CaptureOptionUnpacker {
    fun unpack(config: CaptureConfigBundle, builder: SafeReaderProxy)
}
