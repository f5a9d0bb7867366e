package libraryloading

/** Loads the engine's native library. */
class SystemLoader(val kind: Int)
