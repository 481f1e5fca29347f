/*
 * Reads and writes typed values in CBOR maps whose keys are a PacketField's integer fieldId, and
 * renders a map as pretty-printed JSON. Required getters throw the BAD_PACKET PacketErrorException
 * when the stored value is not of the expected type, while optional getters return null instead.
 * The operator setters let callers write map[field] = value, and each one encodes the value as the
 * matching CBOR type. The top-level wrappers at the end expose the same getters and setters with
 * the map as the first argument.
 */
package com.dalravia.sdk.Helpers

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.iot.cbor.CborByteString
import com.google.iot.cbor.CborInteger
import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.google.iot.cbor.CborSimple
import com.google.iot.cbor.CborTextString
import com.dalravia.sdk.LuxerBlink.FieldsMap
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField

/**
 * Succeeds only when toJavaObject yields an Int, so an integer the library returns as another Java
 * type fails the cast and throws BAD_PACKET.
 */
@Throws(PacketErrorException::class)
fun CborMap.getInteger(packetField: PacketField): Int =
    get(CborInteger.create(packetField.fieldId)).toJavaObject() as? Int ?: throw PacketError.BAD_PACKET.asPacketErrorException()

fun CborMap.getOptionalInteger(packetField: PacketField): Int? =
    get(CborInteger.create(packetField.fieldId))?.toJavaObject() as? Int

@Throws(PacketErrorException::class)
fun CborMap.getBoolean(packetField: PacketField): Boolean =
    get(CborInteger.create(packetField.fieldId))?.toJavaObject() as? Boolean ?: throw PacketError.BAD_PACKET.asPacketErrorException()

fun CborMap.getOptionalBoolean(packetField: PacketField): Boolean? =
    (get(CborInteger.create(packetField.fieldId))?.toJavaObject() as? Boolean)

/**
 * Reads through CborInteger.longValue rather than an Int cast, so it accepts any value stored as a
 * CborInteger.
 */
@Throws(PacketErrorException::class)
fun CborMap.getLong(packetField: PacketField): Long =
    (get(CborInteger.create(packetField.fieldId)) as? CborInteger)?.longValue() ?: throw PacketError.BAD_PACKET.asPacketErrorException()

@Throws(PacketErrorException::class)
fun CborMap.getBstr(packetField: PacketField): ByteArray =
    (get(CborInteger.create(packetField.fieldId)) as? CborByteString)?.byteArrayValue() ?: throw PacketError.BAD_PACKET.asPacketErrorException()

fun CborMap.getOptionalBstr(packetField: PacketField): ByteArray? =
    (get(CborInteger.create(packetField.fieldId)) as? CborByteString)?.byteArrayValue()

@Throws(PacketErrorException::class)
fun CborMap.getString(packetField: PacketField): String =
    (get(CborInteger.create(packetField.fieldId)) as? CborTextString)?.stringValue() ?: throw PacketError.BAD_PACKET.asPacketErrorException()

fun CborMap.getOptionalString(packetField: PacketField): String? =
    (get(CborInteger.create(packetField.fieldId)) as? CborTextString)?.stringValue()

/**
 * Returns null when the field is absent or is not a map. Any entry whose key or value does not
 * come back as an Int is silently dropped, and the remaining pairs are widened to Long. For
 * example, {1: 5, 2: "x"} becomes {1L: 5L}, and an empty map stays empty.
 */
fun CborMap.getOptionalMapOfInts(packetField: PacketField): Map<Long, Long>? {
    return (get(CborInteger.create(packetField.fieldId)) as? CborMap)
        ?.mapValue()
        ?.mapNotNull { (key, value) ->
            val keyInt = key.toJavaObject() as? Int
                ?: return@mapNotNull null
            val valueInt = value.toJavaObject() as? Int
                ?: return@mapNotNull null
            keyInt.toLong() to valueInt.toLong()
        }
        ?.toMap()
}

/**
 * Recurses into nested maps so that each one becomes its own JSON string. Every key's text is
 * parsed as a Long and replaced by its FieldsMap.fieldName, so key text that is not a number makes
 * toLong throw NumberFormatException. Key order follows HashMap order.
 */
fun CborMap.convertToJsonWithStringKeys(): String {
    val jsonMap = HashMap<String, String>(0)
    keySet().forEach { key ->
        val value = get(key)
        if (value is CborMap) {
            jsonMap[FieldsMap.fieldName(key.toJavaObject().toString().toLong())] = value.convertToJsonWithStringKeys()
        } else {
            jsonMap[FieldsMap.fieldName(key.toString().toLong())] = value.toString()
        }
    }
    // Re-parses the HashMap's toString text so Gson can pretty-print it, and disableHtmlEscaping
    // keeps characters such as < and = literal.
    return GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(
        JsonParser().parse(jsonMap.toString())
    )
}

operator fun MutableMap<CborObject, CborObject>.set(packetField: PacketField, value: Int) {
    put(
        CborInteger.create(packetField.fieldId),
        CborInteger.createFromJavaObject(value)
    )
}

operator fun MutableMap<CborObject, CborObject>.set(packetField: PacketField, value: Long) {
    put(
        CborInteger.create(packetField.fieldId),
        CborInteger.createFromJavaObject(value)
    )
}

/**
 * Encodes the flag as a CBOR simple value, which is what getBoolean's Boolean cast reads back.
 */
operator fun MutableMap<CborObject, CborObject>.set(packetField: PacketField, value: Boolean) {
    put(
        CborInteger.create(packetField.fieldId),
        CborSimple.createFromJavaObject(value)
    )
}

operator fun MutableMap<CborObject, CborObject>.set(packetField: PacketField, value: ByteArray) {
    put(
        CborInteger.create(packetField.fieldId),
        CborByteString.create(value)
    )
}

operator fun MutableMap<CborObject, CborObject>.set(packetField: PacketField, value: String) {
    put(
        CborInteger.create(packetField.fieldId),
        CborTextString.create(value)
    )
}

/**
 * Each entry becomes a pair of CborIntegers. getOptionalMapOfInts later keeps an entry only if
 * both of its sides come back as Int.
 */
operator fun MutableMap<CborObject, CborObject>.set(packetField: PacketField, value: Map<Long, Long>) {
    put(
        CborInteger.create(packetField.fieldId),
        CborMap.create(
            value.entries.associate<Map.Entry<Long, Long>, CborObject, CborObject> {
                CborInteger.create(it.key) to CborInteger.create(it.value)
            }
        )
    )
}

// The packets call the getters with the map as first argument.
@JvmName("getIntegerOf") fun getInteger(cbor: CborMap, packetField: PacketField): Int = cbor.getInteger(packetField)
/**
 * Each wrapper gets a distinct JvmName because it would otherwise compile to the same static
 * signature as the extension function it calls, since both take the map first.
 */
@JvmName("getOptionalIntegerOf") fun getOptionalInteger(cbor: CborMap, packetField: PacketField): Int? = cbor.getOptionalInteger(packetField)
@JvmName("getBooleanOf") fun getBoolean(cbor: CborMap, packetField: PacketField): Boolean = cbor.getBoolean(packetField)
@JvmName("getLongOf") fun getLong(cbor: CborMap, packetField: PacketField): Long = cbor.getLong(packetField)
@JvmName("getBstrOf") fun getBstr(cbor: CborMap, packetField: PacketField): ByteArray = cbor.getBstr(packetField)
@JvmName("getStringOf") fun getString(cbor: CborMap, packetField: PacketField): String = cbor.getString(packetField)

// Some packets call the setters with the map as first argument.
@JvmName("setOf") fun set(map: MutableMap<CborObject, CborObject>, packetField: PacketField, value: Int) = map.set(packetField, value)
/**
 * All four overloads share the JVM name setOf, and their value parameter types keep the signatures
 * distinct.
 */
@JvmName("setOf") fun set(map: MutableMap<CborObject, CborObject>, packetField: PacketField, value: Boolean) = map.set(packetField, value)
@JvmName("setOf") fun set(map: MutableMap<CborObject, CborObject>, packetField: PacketField, value: ByteArray) = map.set(packetField, value)
@JvmName("setOf") fun set(map: MutableMap<CborObject, CborObject>, packetField: PacketField, value: String) = map.set(packetField, value)
