/*
 * Checks that ObjectHolder, given a typeface and a flatbuffer metadata list, gathers the entry ids
 * as text and builds a trie of code-point sequences. Each end node of the trie carries its entry's
 * list position. The metadata helper writes real flatbuffer bytes, so parsing runs over genuine
 * data.
 */
package app.util.holder

import android.graphics.Typeface
import com.google.flatbuffers.FlatBufferBuilder
import emoji.EmojiNode
import flatbuffer.MetadataList
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class) // Typeface needs android
class EmojiIndexTest {
    // Each entry is an id and its code points; null builds a list table without the item vector.
    private fun metadata(entries: List<Pair<Int, IntArray>>?): MetadataList {
        val builder = FlatBufferBuilder()
        val items = entries?.map { (id, codePoints) ->
            builder.startVector(4, codePoints.size, 4)
            // FlatBuffers builds back to front, so adding the points reversed leaves the vector in
            // its given order.
            codePoints.reversed().forEach(builder::addInt)
            val vector = builder.endVector()
            builder.startTable(7)
            builder.addInt(0, id, 0)
            builder.addOffset(6, vector, 0)
            builder.endTable()
        }
        val vector = items?.let { builder.createVectorOfTables(it.toIntArray()) }
        builder.startTable(2)
        // With null entries, slot 1 is never written, which is how the absent list is made.
        vector?.let { builder.addOffset(1, it, 0) }
        builder.finish(builder.endTable())
        return MetadataList.getRootAsMetadataList(builder.dataBuffer())
    }

    private fun index(entries: List<Pair<Int, IntArray>>?) = ObjectHolder(Typeface.DEFAULT, metadata(entries))

    /**
     * getValue throws on a missing child, so a wrong path fails the test rather than giving null.
     */
    private fun EmojiNode.walk(vararg codePoints: Int) = codePoints.fold(this) { node, point -> node.children.getValue(point) }

    @Test
    fun indexesIdsAndCodePointSequences() {
        val holder = index(listOf(0x1F600 to intArrayOf(0x1F600), 0x1F44D to intArrayOf(0x1F44D, 0x1F3FB)))
        // The text holds ids, not sequences: two ids above 0xFFFF make two surrogate pairs (four
        // chars), and 0x1F3FB is absent.
        assertEquals("😀👍", String(holder.second as CharArray))
        val trie = holder.third as EmojiNode
        assertEquals(0, trie.walk(0x1F600).entry!!.index)
        // The one-point prefix of the two-point sequence is an inner node without an entry.
        assertNull(trie.walk(0x1F44D).entry)
        assertEquals(1, trie.walk(0x1F44D, 0x1F3FB).entry!!.index)
    }

    @Test
    fun rejectsBadEntriesAndTreatsAnAbsentListAsEmpty() {
        val empty = assertThrows(IllegalArgumentException::class.java) { index(listOf(0x1F600 to IntArray(0))) }
        assertEquals("invalid metadata codepoint length", empty.message)
        // 0x110000 is one past the largest Unicode code point, so an out-of-range id is rejected
        // as well.
        assertThrows(IllegalArgumentException::class.java) { index(listOf(0x110000 to intArrayOf(0x1F600))) }
        val absent = index(null)
        assertEquals(0, (absent.second as CharArray).size)
        assertTrue((absent.third as EmojiNode).children.isEmpty())
    }
}
