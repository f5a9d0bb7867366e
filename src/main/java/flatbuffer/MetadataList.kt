/*
 * Reads a flatbuffer root table of emoji metadata. The root lookup makes the buffer little-endian
 * and follows the offset stored at its position. item follows the index-th offset in the items
 * vector to a MetadataItem.
 */
package flatbuffer

import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder
import metadata.MetadataItem

/** The emoji metadata list table; field 6 is the vector of items. */
class MetadataList : Table() {
    fun offset(vtableOffset: Int) = __offset(vtableOffset)

    val position get() = bb_pos

    val buffer: ByteBuffer get() = bb

    fun item(index: Int): MetadataItem {
        val item = MetadataItem()
        // Each vector element is a 4-byte relative offset, so element 2 is read 8 bytes past the
        // vector start, and __indirect turns it into an absolute position; each call makes a new
        // MetadataItem.
        item.init(__indirect(__vector(offset(6)) + index * 4), bb)
        return item
    }

    companion object {
        @JvmStatic
        fun getRootAsMetadataList(buffer: ByteBuffer): MetadataList {
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            val list = MetadataList()
            // The root table sits at the buffer's position plus the int stored there; position 0
            // holding 12 puts the table at 12.
            list.__reset(buffer.getInt(buffer.position()) + buffer.position(), buffer)
            return list
        }
    }
}
