/*
 * Builds a trie of emoji code point sequences. Each EmojiEntry indexes into a flatbuffer metadata
 * list, and put walks that entry's code points from a node, adding missing children, then stores
 * the entry on the last node.
 */
package emoji

import app.util.holder.ObjectHolder
import flatbuffer.MetadataList
import metadata.MetadataItem

/** Entry [index] of the metadata list that the holder keeps in first. */
class EmojiEntry(private val holder: ObjectHolder, val index: Int) {
    fun metadataItem(): MetadataItem = (holder.first as MetadataList).item(index)
}

/** A trie of code points; the node where an emoji's sequence ends keeps its entry. */
class EmojiNode(capacity: Int) {
    val children = HashMap<Int, EmojiNode>(capacity)
    var entry: EmojiEntry? = null
        private set

    /** Walks the entry's code points [start]..[end] from this node and keeps the entry at the last. */
    fun put(entry: EmojiEntry, start: Int, end: Int) {
        val item = entry.metadataItem()
        var node = this
        // The range is inclusive, so start 0 and end 1 adds two levels. An existing path is
        // reused, and an entry already on the end node is replaced.
        for (i in start..end) {
            node = node.children.getOrPut(item.codepoints(i)) { EmojiNode(1) }
        }
        node.entry = entry
    }
}
