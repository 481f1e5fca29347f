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
         * Skipped header example: 100 bytes gives 0x18, so 2 bytes are skipped and 98 parsed;
         * under 24 bytes skips 1.
         */
        public fun <T: BlinkProtocolPacket> inflate(type: Class<out T>, responseData: ByteArray): T? {
            // Size of the CBOR byte string header, which depends on the data length
            val additionalBytes = when (CborByteString.create(responseData).additionalInformation) {
                0x18 -> 2
                0x19 -> 3
                0x1a -> 5
                0x1b -> 9
                else -> 1
            }

            try {
                val map = CborMap.createFromCborByteArray(responseData, additionalBytes, responseData.count() - additionalBytes)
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
