/*
 * The device quirk set is empty, so every get returns null and every contains check is false.
 */
package quirks

import cameracore.QuirkSet

object DeviceQuirkList {
    /** The quirks that apply to this device: the stand-in quirks name no device, so none does. */
    @JvmField
    val QUIRKS = QuirkSet(emptyList())
}
