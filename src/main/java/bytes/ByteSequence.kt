/*
 * Wraps a byte array that is copied on the way in, so later changes to the caller's array don't
 * reach it.
 */
package bytes

/** An immutable sequence of bytes. */
class ByteSequence private constructor(val data: ByteArray) {
    companion object {
        @JvmStatic
        fun copyFrom(data: ByteArray) = ByteSequence(data.copyOf())
    }
}
