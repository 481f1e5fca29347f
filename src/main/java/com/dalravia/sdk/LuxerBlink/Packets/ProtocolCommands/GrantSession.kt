/*
 * Decodes a session-grant packet from a CBOR map and rejects the map unless its TYPE matches
 * GRANT_SESSION. It keeps the packet's timestamp, nonce, payload authentication bytes and payload,
 * and toMap re-encodes them together with whatever the Packet base class adds.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.Packet
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType

class GrantSession (cbor: CborMap): Packet (cbor) {
    var type: Int = PacketType.GRANT_SESSION.type
    var timestamp: Int = 0
    var sessionGrantNonce: ByteArray = ByteArray(0)
    var payloadAuth: ByteArray = ByteArray(0)
    var payload: ByteArray = ByteArray(0)

    /**
     * The property initializers above run first, so type already holds the GRANT_SESSION value
     * here; moving this block above them would compare against 0.
     */
    init {
        val op = getInteger(cbor, PacketField.TYPE)
        if(op != type) {
            throw PacketError.BAD_PACKET.asPacketErrorException()
        }

        timestamp = getInteger(cbor, PacketField.PACKET_TIMESTAMP)
        sessionGrantNonce = getBstr(cbor, PacketField.SESSION_GRANT_NONCE)
        payloadAuth = getBstr(cbor, PacketField.PAYLOAD_AUTH)
        payload = getBstr(cbor, PacketField.PAYLOAD)
    }

    override fun toMap(): MutableMap<CborObject, CborObject> {
        var map = mutableMapOf<CborObject, CborObject>()

        map[PacketField.TYPE] = type
        map[PacketField.PACKET_TIMESTAMP] = timestamp
        map[PacketField.SESSION_GRANT_NONCE] = sessionGrantNonce
        map[PacketField.PAYLOAD_AUTH] = payloadAuth
        map[PacketField.PAYLOAD] = payload

        // This is added last, so any key the base map also sets replaces the value written above.
        map.putAll(super.toMap())
        return map
    }

}
