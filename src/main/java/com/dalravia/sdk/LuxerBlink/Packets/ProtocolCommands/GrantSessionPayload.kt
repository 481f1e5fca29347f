/*
 * Represents the decoded contents of a session-grant payload: timestamp, nonce, session id and
 * session key. The CBOR constructor checks the TYPE field and then fills each value, and toMap
 * writes the same fields back.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.BlinkProtocolPacket
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType

class GrantSessionPayload(): BlinkProtocolPacket {
    var type: Int = PacketType.GRANT_SESSION_PAYLOAD.type
    var timestamp: Int = 0
    var sessionGrantNonce: ByteArray = ByteArray(0)
    var sessionId: ByteArray = ByteArray(0)
    var sessionKey: ByteArray = ByteArray(0)

    /**
     * Delegating to this() sets every default first, so the reads below only overwrite them; a
     * TYPE mismatch throws before any field is read.
     */
    constructor(cbor: CborMap): this() {
        val op = getInteger(cbor, PacketField.TYPE)
        if(op != PacketType.GRANT_SESSION_PAYLOAD.type) {
            throw PacketError.BAD_PACKET.asPacketErrorException()
        }
        timestamp = getInteger(cbor, PacketField.PACKET_TIMESTAMP)
        sessionGrantNonce = getBstr(cbor, PacketField.SESSION_GRANT_NONCE)
        sessionId = getBstr(cbor, PacketField.SESSION_ID)
        sessionKey = getBstr(cbor, PacketField.SESSION_KEY)
    }

    /**
     * Unlike GrantSession, nothing from a base class is merged, so the map holds only these
     * entries; it writes the current type field rather than the constant checked when decoding.
     */
    override fun toMap(): MutableMap<CborObject, CborObject> {
        var map = mutableMapOf<CborObject, CborObject>()

        map[PacketField.TYPE] = type
        map[PacketField.PACKET_TIMESTAMP] = timestamp
        map[PacketField.SESSION_GRANT_NONCE] = sessionGrantNonce
        map[PacketField.SESSION_ID] = sessionId
        map[PacketField.SESSION_KEY] = sessionKey

        return map
    }
}
