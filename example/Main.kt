// An example caller: builds HMAC parameters and an AES-CTR-HMAC key, registers a key parser, and
// prints what came back. Run it with: mvn -B -q compile exec:java
package example

import aead.AesCtrHmacParameters
import aead.PrefixVariant
import app.util.holder.ObjectHolder
import bytes.ByteSequence
import mac.HmacOption
import registry.KeyParser
import registry.SerializationRegistry
import secure.SecretBytes

/**
 * The HMAC parameters are built from sizes 32 and 16 with SHA256 and TINK; the printed line shows
 * which field each value landed in.
 */
fun main() {
    val hmac = ObjectHolder(32, 16, HmacOption.SHA256, HmacOption.TINK, 0).buildParameters()
    println("HMAC parameters: key ${hmac.keySizeBytes} bytes, tag ${hmac.tagSizeBytes} bytes, ${hmac.hashType}, ${hmac.variant}")

    val parameters = AesCtrHmacParameters(16, 32, PrefixVariant.TINK)
    // The key bytes count up from 0: 0 to 15 for the AES key and 0 to 31 for the HMAC key, each
    // copied into its ByteSequence.
    val aesKey = SecretBytes(ByteSequence.copyFrom(ByteArray(16) { it.toByte() }))
    val hmacKey = SecretBytes(ByteSequence.copyFrom(ByteArray(32) { it.toByte() }))
    val key = ObjectHolder(parameters, aesKey, hmacKey, 0x01020304, 0).buildKey()
    // Each prefix byte prints as two lowercase hex digits with spaces between them; a negative
    // byte such as -1 prints as ff.
    println("AES-CTR-HMAC key: id ${key.idRequirement}, output prefix " +
        key.outputPrefix.data.joinToString(" ") { "%02x".format(it) })

    val holder = ObjectHolder(18)
    holder.registerKeyParser(object : KeyParser {
        override val objectIdentifier = "type.example/AesCtrHmacKey"
    })
    // SerializationRegistry copies the holder's maps when it is built, so this lists the
    // key-parser keys as they stand right after the registration above.
    println("Registry key parsers: " + SerializationRegistry(holder).keyParsers.keys)
}
