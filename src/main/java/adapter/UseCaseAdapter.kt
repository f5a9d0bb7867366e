/*
 * Groups what a camera's use cases are built from: the primary camera and the optional secondary
 * camera, each with its adapted info and composition config, plus the coordinator and the sources
 * of stream specs and use-case configs. It only holds these values and computes nothing. IoOptions
 * and TargetOptions hold option key strings; the target name is the value a missing-unpacker error
 * quotes.
 */
package adapter

import cameracore.AdaptedCameraInfo
import cameracore.InternalCamera
import cameracore.UseCaseConfigSource
import composition.CompositionConfig
import coordination.CameraCoordination

/** The use cases of one camera (and an optional secondary camera), with what they are built from. */
class UseCaseAdapter(
    val camera: InternalCamera,
    val secondaryCamera: InternalCamera?,
    val cameraInfo: AdaptedCameraInfo,
    val secondaryCameraInfo: AdaptedCameraInfo?,
    val composition: CompositionConfig,
    val secondaryComposition: CompositionConfig,
    val coordinator: CameraCoordination,
    val streamSpecs: StreamSpecSource,
    val configFactory: UseCaseConfigSource,
)

/** Calculates the stream specs of the use cases; handed in by the caller. */
interface StreamSpecSource

object IoOptions {
    const val IO_EXECUTOR = "io.executor"
}

object TargetOptions {
    const val TARGET_NAME = "target.name"
}
