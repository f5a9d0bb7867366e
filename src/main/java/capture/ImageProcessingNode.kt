package capture

import adapter.StreamSpecSource

/** Processes captured images, with the device quirks that affect them. */
class ImageProcessingNode {
    var quirks: Any? = null
    var hasIncorrectJpegMetadataQuirk = false
}

/** Calculates the stream specs of the use cases; handed in by the caller. */
interface StreamSpecsCalculation : StreamSpecSource
