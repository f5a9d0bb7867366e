package libraryinstall

/** Installs the engine's native library. */
class LibraryInstaller(val kind: Int)
