/*
 * Declares the parser and serializer contracts of a key serialization registry, the index keys
 * they are filed under, and a snapshot of the registered maps. The indexes are data classes, so
 * two indexes with equal fields find the same map entry. SerializationRegistry copies each of the
 * holder's four maps, so registering on the holder afterwards doesn't change a registry already
 * built.
 */
package registry

import app.util.holder.ObjectHolder

/** Parses a serialization of the object named by [objectIdentifier] into a key; callers implement it. */
interface KeyParser {
    val objectIdentifier: String
}

/** Serializes keys of [keyClass]; callers implement it. */
interface KeySerializer {
    val keyClass: Class<*>
}

interface ParametersParser {
    val objectIdentifier: String
}

interface ParametersSerializer {
    val parametersClass: Class<*>
}

/** The serialized form of a key. */
interface KeySerialization

/** The serialized form of parameters. */
interface ParametersSerialization

data class ParserIndex(val serializationClass: Class<*>, val objectIdentifier: String)

data class SerializerIndex(val objectClass: Class<*>, val serializationClass: Class<*>)

/** The parsers and serializers registered on a kind-18 holder, copied from its four maps. */
class SerializationRegistry(holder: ObjectHolder) {
    val keySerializers: Map<*, *> = HashMap(holder.first as Map<*, *>)
    val keyParsers: Map<*, *> = HashMap(holder.second as Map<*, *>)
    val parametersSerializers: Map<*, *> = HashMap(holder.third as Map<*, *>)
    val parametersParsers: Map<*, *> = HashMap(holder.fourth as Map<*, *>)
}
