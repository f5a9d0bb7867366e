/*
 * Holds AES-CTR-HMAC key data: parameters with both key sizes in bytes and a prefix variant, and a
 * key that adds both secrets, an output prefix and an optional id requirement.
 */
package aead

import bytes.ByteSequence
import secure.SecretBytes

enum class PrefixVariant { NO_PREFIX, CRUNCHY, TINK }

class AesCtrHmacParameters(val aesKeySizeBytes: Int, val hmacKeySizeBytes: Int, val variant: PrefixVariant)

class AesCtrHmacKey(
    val parameters: AesCtrHmacParameters,
    val aesKey: SecretBytes,
    val hmacKey: SecretBytes,
    val outputPrefix: ByteSequence,
    val idRequirement: Int?,
)
