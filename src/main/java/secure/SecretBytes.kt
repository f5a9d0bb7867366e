package secure

import bytes.ByteSequence

/** Key material. */
class SecretBytes(val bytes: ByteSequence)

/** Options of a database query. */
interface QueryOptions
