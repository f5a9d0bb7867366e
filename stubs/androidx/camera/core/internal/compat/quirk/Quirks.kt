// Stand-ins for two AndroidX CameraX device quirks, which no registry here serves. They carry no
// device rule: only their classes are named.
package androidx.camera.core.internal.compat.quirk

/**
 * Unlike CameraX's quirk classes, which implement its Quirk interface, this stub implements
 * nothing.
 */
class IncorrectJpegMetadataQuirk

class LowMemoryQuirk
