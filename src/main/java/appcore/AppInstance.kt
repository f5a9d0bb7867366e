package appcore

/** The application a sessions controller belongs to; provided by the caller. */
interface AppInstance
