/*
 * Models a session-request packet that carries a timestamp, a nonce, a payload and its auth bytes,
 * and converts it to and from a CBOR map. The CborMap constructor reads each field by its
 * PacketField key. toMap writes those same keys plus TYPE, then adds whatever the base
 * Packet.toMap supplies.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.Packet
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType

class RequestSession(
        val timestamp: Int,
        val sessionRequestNonce: ByteArray,
        val payloadAuth: ByteArray,
        val payload: ByteArray,
        var type: Int = PacketType.REQUEST_SESSION.type
) : Packet() {
    constructor(cbor: CborMap) : this(
            timestamp = cbor.getInteger(PacketField.PACKET_TIMESTAMP),
            sessionRequestNonce = cbor.getBstr(PacketField.SESSION_REQUEST_NONCE),
            payloadAuth = cbor.getBstr(PacketField.PAYLOAD_AUTH),
            payload = cbor.getBstr(PacketField.PAYLOAD)
    ) {
        // The type is taken from the decoded packet instead of the default
        type = cbor.getInteger(PacketField.TYPE)
    }

    override fun toMap(): Map<CborObject, CborObject> {
        return mutableMapOf<CborObject, CborObject>().apply {
            set(PacketField.TYPE, this@RequestSession.type)
            set(PacketField.PACKET_TIMESTAMP, timestamp)
            set(PacketField.SESSION_REQUEST_NONCE, sessionRequestNonce)
            set(PacketField.PAYLOAD_AUTH, payloadAuth)
            set(PacketField.PAYLOAD, payload)
            // Base entries are added after the fields above, so any key they share with them
            // replaces the value written here.
            putAll(super.toMap())
        }
    }
}
