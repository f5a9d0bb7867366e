package support

import app.util.holder.ObjectHolder

/** Marks that the engine logs; handed in by the caller. */
interface Logger

/** Takes the images a reader makes available to the capture node. */
class ReaderListener(val kind: Int, val node: ObjectHolder)
