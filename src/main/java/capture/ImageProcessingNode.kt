/*
 * Holds the settings of an image-processing node: the executor its processing runs on, the device
 * quirks, and a flag for the incorrect-JPEG-metadata quirk. All of them are mutable.
 */
package capture

import adapter.StreamSpecSource
import java.util.concurrent.Executor

/** Processes captured images, with the device quirks that affect them. */
class ImageProcessingNode {
    /** Runs the processing; serial on devices with the low-memory quirk. */
    var executor: Executor? = null
    var quirks: Any? = null
    var hasIncorrectJpegMetadataQuirk = false
}

/** Calculates the stream specs of the use cases; handed in by the caller. */
interface StreamSpecsCalculation : StreamSpecSource
