/*
 * Covers two camera shapes of ObjectHolder. The zoom shape works on a 4000x3000 active array. It
 * turns a ratio into a centred crop, exposes it as a required request option, and completes the
 * caller's completer once a capture result reports that crop. A newer request or a reset cancels
 * the pending one. The provider shape builds UseCaseAdapters from a registered camera id, or from
 * cameras and infos handed in. Both paths use the same coordinator, config source and calculator.
 */
package app.util.holder

import adapter.UseCaseAdapter
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraMetadataNative
import camera2options.RequestOptionsBuilder
import cameracore.*
import capture.StreamSpecsCalculation
import characteristics.CharacteristicsCompat
import composition.CompositionConfig.DEFAULT
import coordination.CameraCoordination
import futures.Completer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import standin.StandInCamera

@RunWith(RobolectricTestRunner::class)
class ZoomAndAdapterProviderTest {
    private val fullArray = Rect(0, 0, 4000, 3000)
    /**
     * Ratio 2 halves each side to 2000x1500, centred at left (4000-2000)/2=1000 and top
     * (3000-1500)/2=750.
     */
    private val halfCrop = Rect(1000, 750, 3000, 2250)

    private fun zoom(maxZoom: Float? = null) = ObjectHolder(CharacteristicsCompat(ShadowCameraCharacteristics.newCameraCharacteristics().also {
        shadowOf(it).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, fullArray)
        // The maximum is set only when given, so the default case can be tested.
        if (maxZoom != null) shadowOf(it).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, maxZoom)
    }))

    private fun ObjectHolder.receiveResultWithCrop(crop: Rect) {
        val request = CaptureRequest.Builder(CameraMetadataNative(), false, -1, "0", emptySet())
            .apply { set(CaptureRequest.SCALER_CROP_REGION, crop) }.build()
        // The request is put into the result's mRequest field by reflection, so the result reports
        // the crop.
        onCaptureResult(TotalCaptureResultBuilder.newBuilder().build().also { ReflectionHelpers.setField(it, "mRequest", request) })
    }

    private fun ObjectHolder.requestOptions() = RequestOptionsBuilder().also { addRequestOption(it) }.options

    private fun ObjectHolder.zoomTo(ratio: Float) = Completer().also { setZoomRatio(ratio, it) }

    /**
     * A canceled completer's future is done, and get throws with an OperationCanceledError cause.
     */
    private fun assertCanceled(completer: Completer) =
        assertTrue(completer.future.isDone && runCatching { completer.future.get() }.exceptionOrNull()?.cause is OperationCanceledError)

    @Test
    fun zoomSetsCropAndCompletesOnMatchingResult() {
        val holder = zoom()
        val completer = holder.zoomTo(2f)
        assertEquals(halfCrop, holder.getCropSensorRegion())
        assertEquals(halfCrop to OptionPriority.REQUIRED, holder.requestOptions()[CaptureRequest.SCALER_CROP_REGION])
        // A copy of the rect is passed, so matching is by value, not identity.
        holder.receiveResultWithCrop(Rect(halfCrop))
        assertTrue(completer.future.isDone)
    }

    @Test
    fun zoomRules() {
        val holder = zoom()
        val first = holder.zoomTo(2f)
        // The second request cancels the first.
        val second = holder.zoomTo(4f)
        assertCanceled(first)
        holder.receiveResultWithCrop(halfCrop)
        // A result with the 2x crop does not complete the pending 4x request.
        assertFalse(second.future.isDone)
        holder.resetZoom()
        assertCanceled(second)
        assertEquals(fullArray, holder.getCropSensorRegion())
        assertTrue(holder.requestOptions().isEmpty())
        // A given maximum of 8 gives 8; an unset maximum gives 1; 0.5 is raised to 1.
        assertEquals(listOf(8f, 1f, 1f), listOf(zoom(8f), holder, zoom(0.5f)).map { it.getMaxZoom() })
    }

    private val coordinator = object : CameraCoordination {}
    private val configFactory = object : UseCaseConfigSource {}
    private val calculator = object : StreamSpecsCalculation {}
    private val parts = listOf(coordinator, calculator, configFactory)
    private val camera = StandInCamera("0")
    private val provider = ObjectHolder(CameraRegistry(mapOf("0" to camera)), coordinator, configFactory, calculator)

    /**
     * Lists the adapter's parts in the same order as parts, so the two can be compared directly.
     */
    private fun UseCaseAdapter.parts() = listOf(coordinator, streamSpecs, configFactory)

    @Test
    fun providesAdaptersOverRegisteredOrGivenCameras() {
        val adapter = provider.provide("0")
        // Lookup by id gives no secondary camera or info.
        assertEquals(listOf(camera, null, camera.cameraInfo(), null),
            listOf(adapter.camera, adapter.secondaryCamera, adapter.cameraInfo.cameraInfo, adapter.secondaryCameraInfo))
        assertEquals(parts, adapter.parts())
        val secondary = StandInCamera("1")
        val info = AdaptedCameraInfo(secondary.cameraInfo(), CameraSetups.DEFAULT)
        // The given path keeps the infos passed in rather than deriving new ones.
        val given = provider.provide(camera, secondary, adapter.cameraInfo, info, DEFAULT, DEFAULT)
        assertEquals(listOf(secondary, adapter.cameraInfo, info), listOf(given.secondaryCamera, given.cameraInfo, given.secondaryCameraInfo))
        assertEquals(parts, given.parts())
        // An id missing from the registry throws.
        assertThrows(IllegalArgumentException::class.java) { provider.provide("9") }
    }
}
