/*
 * A view of one emoji's flatbuffer table. init points it at a table, and codepoints(i) reads the
 * i-th int of the vector at vtable slot 16, so index 1 is read 4 bytes past the vector start.
 */
package metadata

import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/** One emoji's metadata table; field 4 is its id, field 16 the vector of its code points. */
class MetadataItem : Table() {
    fun offset(vtableOffset: Int) = __offset(vtableOffset)

    val position get() = bb_pos

    val buffer: ByteBuffer get() = bb

    fun init(position: Int, buffer: ByteBuffer) = __reset(position, buffer)

    fun codepoints(index: Int): Int = bb.getInt(__vector(offset(16)) + index * 4)
}
