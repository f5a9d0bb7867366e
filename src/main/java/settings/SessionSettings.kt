package settings

/** The sessions settings; provided by the caller. */
interface SessionSettings
