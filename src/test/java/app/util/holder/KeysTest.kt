/*
 * Covers two key-building shapes of ObjectHolder and one registry shape. buildParameters checks
 * the HMAC slots in a fixed order: first that values are present, then key size, then tag size
 * bounded by the hash's digest length, then hash kind. buildKey checks parameters, key material,
 * both key sizes and the ID requirement before deriving the output prefix from the variant. The
 * registry shape keeps one parser or serializer per identifier or class, accepts the same object
 * again, rejects a different one, and can be seeded from a SerializationRegistry it does not
 * change.
 */
package app.util.holder

import aead.AesCtrHmacParameters
import aead.PrefixVariant
import bytes.ByteSequence
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import mac.HmacOption
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import registry.KeyParser
import registry.KeySerializer
import registry.ParametersParser
import registry.ParametersSerializer
import registry.SerializationRegistry
import secure.SecretBytes

class KeysTest {
    /**
     * Only the length matters to these checks; size is the byte count.
     */
    private fun secret(size: Int) = SecretBytes(ByteSequence.copyFrom(ByteArray(size)))

    /**
     * Returns the exception's message so the tests can compare texts.
     */
    private fun keyError(vararg slots: Any?) =
        assertThrows(GeneralSecurityException::class.java) { ObjectHolder(slots[0], slots[1], slots[2], slots[3], 0).buildKey() }.message

    private fun parametersError(keySize: Int?, tagSize: Int?, hash: HmacOption?, variant: HmacOption?) =
        assertThrows(GeneralSecurityException::class.java) {
            ObjectHolder(keySize, tagSize, hash, variant, 0).buildParameters()
        }

    @Test
    fun buildsHmacParameters() {
        val parameters = ObjectHolder(16, 32, HmacOption.SHA256, HmacOption.TINK, 0).buildParameters()
        assertEquals(listOf(16, 32), listOf(parameters.keySizeBytes, parameters.tagSizeBytes))
        assertSame(HmacOption.SHA256, parameters.hashType)
        assertSame(HmacOption.TINK, parameters.variant)
    }

    @Test
    fun hmacParameterErrorsComeInOrder() {
        assertEquals("key size is not set", parametersError(null, null, null, null).message)
        // Sizes and hash are set but the variant is missing; it is reported ahead of the 8-byte
        // key, so presence checks come before range checks.
        assertEquals("variant is not set", parametersError(8, 4, HmacOption.SHA1, null).message)
        // A 15-byte key fails, while 16 bytes is accepted in buildsHmacParameters.
        assertTrue(parametersError(15, 4, HmacOption.SHA1, HmacOption.TINK) is InvalidAlgorithmParameterException)
        assertTrue(parametersError(16, 9, HmacOption.SHA1, HmacOption.TINK).message!!.contains("at least 10"))
        // For SHA1 the tag may not exceed its 20-byte digest; for SHA512 in the next line the
        // limit is 64.
        assertTrue(parametersError(16, 21, HmacOption.SHA1, HmacOption.TINK).message!!.contains("at most 20"))
        assertTrue(parametersError(16, 65, HmacOption.SHA512, HmacOption.TINK).message!!.contains("at most 64"))
        // LEGACY passed as the hash is not a hash kind, so it reaches the unknown-hash branch.
        assertTrue(parametersError(16, 16, HmacOption.LEGACY, HmacOption.TINK).message!!.startsWith("unknown hash type"))
    }

    @Test
    fun buildsKeyWithOutputPrefix() {
        val parameters = AesCtrHmacParameters(16, 32, PrefixVariant.TINK)
        val aesKey = secret(16)
        val hmacKey = secret(32)
        val key = ObjectHolder(parameters, aesKey, hmacKey, 0x01020304, 0).buildKey()
        // The TINK prefix is byte 1 followed by the ID big-endian: 0x01020304 gives 01 01 02 03
        // 04.
        assertArrayEquals(byteArrayOf(1, 1, 2, 3, 4), key.outputPrefix.data)
        assertSame(parameters, key.parameters)
        assertSame(aesKey, key.aesKey)
        assertSame(hmacKey, key.hmacKey)
        assertEquals(0x01020304, key.idRequirement)

        val crunchy = AesCtrHmacParameters(16, 32, PrefixVariant.CRUNCHY)
        // The CRUNCHY prefix is byte 0 followed by the ID: 7 gives 00 00 00 00 07.
        assertArrayEquals(byteArrayOf(0, 0, 0, 0, 7), ObjectHolder(crunchy, aesKey, hmacKey, 7, 0).buildKey().outputPrefix.data)
        val noPrefix = AesCtrHmacParameters(16, 32, PrefixVariant.NO_PREFIX)
        // NO_PREFIX with no ID gives an empty prefix.
        assertEquals(0, ObjectHolder(noPrefix, aesKey, hmacKey, null, 0).buildKey().outputPrefix.data.size)
    }

    @Test
    fun keyErrorsComeInOrder() {
        val tink = AesCtrHmacParameters(16, 32, PrefixVariant.TINK)
        val noPrefix = AesCtrHmacParameters(16, 32, PrefixVariant.NO_PREFIX)
        assertEquals("Cannot build without parameters", keyError(null, null, null, null))
        // The HMAC key is missing; this is caught before any size is compared.
        assertEquals("Cannot build without key material", keyError(tink, secret(16), null, 1))
        // A 32-byte AES key against 16 in the parameters is rejected before the HMAC key is looked
        // at.
        assertEquals("AES key size mismatch", keyError(tink, secret(32), secret(16), 1))
        assertEquals("HMAC key size mismatch", keyError(tink, secret(16), secret(16), 1))
        // A TINK variant demands an ID; NO_PREFIX in the next line refuses one.
        assertTrue(keyError(tink, secret(16), secret(32), null)!!.contains("without ID requirement with"))
        assertTrue(keyError(noPrefix, secret(16), secret(32), 1)!!.contains("with ID requirement with parameters without"))
    }

    /**
     * One object serves as both parser kinds, so it can sit in both parser maps under the same
     * identifier.
     */
    private class Parser(override val objectIdentifier: String) : KeyParser, ParametersParser

    private class Serializer(override val keyClass: Class<*>) : KeySerializer, ParametersSerializer {
        /**
         * The parameters class mirrors the key class, so one serializer takes the same index in
         * both serializer maps.
         */
        override val parametersClass get() = keyClass
    }

    @Test
    fun registryKeepsOneParserOrSerializerAnIndex() {
        val holder = ObjectHolder(18)
        val parser = Parser("type.a")
        val serializer = Serializer(String::class.java)
        holder.registerKeyParser(parser)
        holder.registerKeySerializer(serializer)
        holder.registerParametersParser(parser)
        holder.registerParametersSerializer(serializer)
        // Registering the very same parser again is accepted and leaves one entry.
        holder.registerKeyParser(parser)
        val registry = SerializationRegistry(holder)
        listOf(registry.keyParsers, registry.keySerializers, registry.parametersParsers, registry.parametersSerializers)
            .forEach { assertEquals(1, it.size) }

        // A different object under a taken identifier or class throws, and the original stays in
        // place.
        assertThrows(GeneralSecurityException::class.java) { holder.registerKeyParser(Parser("type.a")) }
        assertThrows(GeneralSecurityException::class.java) { holder.registerParametersSerializer(Serializer(String::class.java)) }
        assertSame(parser, (holder.second as Map<*, *>).values.single())

        // The copy starts from the registry's maps; adding type.b to it leaves the registry with
        // one parser.
        val copy = ObjectHolder(registry)
        copy.registerKeyParser(Parser("type.b"))
        assertEquals(2, (copy.second as Map<*, *>).size)
        assertEquals(1, registry.keyParsers.size)
    }
}
