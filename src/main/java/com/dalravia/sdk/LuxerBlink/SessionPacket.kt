/*
 * Base class for session-level packets. When decoding, it requires a session id and a sequence
 * number in the CBOR map. When encoding, it lays the type, the sequence and a non-empty session id
 * over the fields that subclasses return from encodedFields. The companion's inflate builds any
 * BlinkProtocolPacket subclass by reflection from raw CBOR bytes.
 */
package com.dalravia.sdk.LuxerBlink

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getOptionalBstr
import com.dalravia.sdk.Helpers.getOptionalInteger
import com.dalravia.sdk.Helpers.set

open class SessionPacket: Packet {

    /**
     * The type is 0 unless a subclass overrides it. toMap writes it only when encodedFields has no
     * type entry of its own.
     */
    @Transient
    open var type: Int = 0

    var sessionId: ByteArray? = null
    var packetNumber: Int? = null

    constructor(): super()
    constructor(cbor: CborMap): super(cbor) {
        // Both fields are required; if either is missing, decoding throws BAD_PACKET.
        this.sessionId      = cbor.getOptionalBstr(PacketField.SESSION_ID)      ?: throw PacketError.BAD_PACKET.asPacketErrorException()
        this.packetNumber   = cbor.getOptionalInteger(PacketField.SESSION_SEQUENCE) ?: throw PacketError.BAD_PACKET.asPacketErrorException()
    }

    open fun encodedFields(): Map<CborObject, CborObject> {
        return mutableMapOf()
    }

    override fun toMap(): Map<CborObject, CborObject> {
        val cborMap = encodedFields().toMutableMap()
        // A type already present in the subclass fields wins over this.type.
        if (!cborMap.containsKey(CborObject.createFromJavaObject(PacketField.TYPE.fieldId))) {
            cborMap.set(PacketField.TYPE, this.type)
        }

        // A null packet number is left out of the map.
        this.packetNumber?.let { cborMap.set(PacketField.SESSION_SEQUENCE, it) }
        // Don't send empty session id
        this.sessionId?.let { if (it.isNotEmpty()) { cborMap.set(PacketField.SESSION_ID, it) } }
        return cborMap
    }

    companion object {
        /**
         * Parses the bytes and calls the first constructor whose parameter list includes CborMap.
         * Any parse failure or constructor exception, such as a missing required field, makes it
         * return null.
         */
        fun <T: BlinkProtocolPacket> inflate(type: Class<out T>, responseData: ByteArray): T? {
            try {
                val cbor = CborMap.createFromCborByteArray(responseData)
                val constructor = type.constructors
                    .firstOrNull {
                        // A constructor that takes CborMap plus other parameters also matches
                        // here. Calling it with only one argument then throws, which gives null.
                        it.parameterTypes.contains(CborMap::class.java)
                    }

                @Suppress("UNCHECKED_CAST")
                return constructor?.newInstance(cbor) as T
            } catch (e: Exception) {
                return null
            }
        }
    }
}
