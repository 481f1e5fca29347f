/*
 * Represents a session-error packet with a timestamp, a numeric error code and a message, and
 * converts it to and from a CBOR map. Every construction path runs the init check, which rejects
 * any type other than SESSION_ERROR. When no message is given, init fills it from BlinkError's
 * description for the code. Unlike RequestSession, decoding never reads the TYPE key, and toMap
 * adds no base Packet entries.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.getOptionalString
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.BlinkError
import com.dalravia.sdk.LuxerBlink.Packet
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType

class SessionError(
        var timestamp: Int,
        var errorCode: Int,
        /**
         * Optional; when null it falls back to the description of [errorCode].
         */
        var errorMessage: String?,

        var type: Int = PacketType.SESSION_ERROR.type
): Packet() {
    init {
        // The CborMap constructor never passes type, so decoded packets keep the default and pass
        // this check. Only a direct caller supplying another value is rejected.
        if (this.type != PacketType.SESSION_ERROR.type) throw PacketError.BAD_PACKET.asPacketErrorException()
        if (errorMessage == null) errorMessage = BlinkError.descriptionForErrorId(errorCode)
    }

    constructor(cbor: CborMap) : this(
            timestamp = cbor.getInteger(PacketField.PACKET_TIMESTAMP),
            errorCode = cbor.getInteger(PacketField.ERROR_CODE),
            errorMessage = cbor.getOptionalString(PacketField.ERROR_MESSAGE)
    )

    override fun toMap(): Map<CborObject, CborObject> {

        return mutableMapOf<CborObject, CborObject>().apply {
            set(PacketField.TYPE, type)
            set(PacketField.PACKET_TIMESTAMP, timestamp)
            set(PacketField.ERROR_CODE, errorCode)
            set(PacketField.ERROR_MESSAGE, errorMessage!!)
        }
    }

    /**
     * Joins code and message on two lines. For example, code 4 with message "busy" gives "Error
     * Code: 4" then "Error Message: busy".
     */
    fun errorDescription(): String {
        return "Error Code: $errorCode\nError Message: $errorMessage"
    }

}
