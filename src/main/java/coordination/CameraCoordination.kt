package coordination

/** Coordinates concurrent cameras; handed in by the caller. */
interface CameraCoordination
