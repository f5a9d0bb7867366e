/*
 * HmacParameters holds key and tag sizes in bytes plus a prefix variant and a hash type, both
 * taken from the one HmacOption enum.
 */
package mac

/** A hash type of an HMAC, or the output-prefix variant of its key. */
enum class HmacOption { SHA1, SHA224, SHA256, SHA384, SHA512, TINK, CRUNCHY, LEGACY, NO_PREFIX }

class HmacParameters(val keySizeBytes: Int, val tagSizeBytes: Int, val variant: HmacOption, val hashType: HmacOption)
