// Stand-ins for the Flutter engine's string attributes of accessibility text (the engine is a host,
// not rebuilt): o_2 covers a to b of the text, c is its type; m_2 is a locale attribute, d its tag.
package io.flutter.view

open class o_2(@JvmField val a: Int, @JvmField val b: Int, @JvmField val c: Type) {
    enum class Type { SPELLOUT, LOCALE }
}

class m_2(a: Int, b: Int, @JvmField val d: String) : o_2(a, b, Type.LOCALE)
