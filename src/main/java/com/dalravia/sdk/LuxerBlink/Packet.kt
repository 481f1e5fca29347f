package com.dalravia.sdk.LuxerBlink

import com.google.iot.cbor.CborByteString
import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject

import kotlinx.serialization.Serializable

@Serializable
public abstract class Packet: BlinkProtocolPacket {
    /**
     * Ignores the map; subclasses read the fields they need.
     */
    public constructor (cbor: CborMap): this() {}

    public constructor () {

    }

    override fun toMap(): Map<CborObject, CborObject> {
        return mapOf()
    }

    public companion object {
        /**
         * Returns null if no constructor takes a CborMap or parsing or construction throws.
         * responseData is a CBOR byte string whose content is the packet's CBOR map.
         */
        public fun <T: BlinkProtocolPacket> inflate(type: Class<out T>, responseData: ByteArray): T? {
            try {
                val map = CborMap.createFromCborByteArray((CborByteString.createFromCborByteArray(responseData) as CborByteString).byteArrayValue())
                // newInstance passes the map as the only argument, so a match with more parameters
                // also ends in null.
                val constructor = type.constructors.find { it.parameterTypes.contains(CborMap::class.java) }

                @Suppress("UNCHECKED_CAST")
                return constructor?.let { it.newInstance(map) as T }
            } catch (e: Exception) {
                return null
            }
        }
    }
}
