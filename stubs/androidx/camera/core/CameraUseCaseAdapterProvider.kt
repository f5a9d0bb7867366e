// Stand-in for AndroidX CameraX's use-case adapter provider interface, which no registry here serves.
package androidx.camera.core

import adapter.UseCaseAdapter
import cameracore.AdaptedCameraInfo
import cameracore.InternalCamera
import composition.CompositionConfig

interface CameraUseCaseAdapterProvider {
    fun provide(cameraId: String): UseCaseAdapter

    fun provide(
        camera: InternalCamera,
        secondaryCamera: InternalCamera?,
        adapterCameraInfo: AdaptedCameraInfo,
        secondaryAdapterCameraInfo: AdaptedCameraInfo?,
        compositionSettings: CompositionConfig,
        secondaryCompositionSettings: CompositionConfig,
    ): UseCaseAdapter
}
