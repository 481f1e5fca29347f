/*
 * Session packet for opening a locker with a token, holding two byte strings, payload and
 * payloadAuth, that encode to and decode from a CBOR map.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

internal class OpenLockerWithTokenInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.OPEN_LOCKER_WITH_TOKEN.type;
    var payload: ByteArray = byteArrayOf()
    var payloadAuth: ByteArray = byteArrayOf()

    /**
     * Encoder
     */
    constructor(payload:    ByteArray,
                payloadAuth:  ByteArray) : super() {
        this.payload = payload
        this.payloadAuth = payloadAuth
    }

    /**
     * Both fields are handed to set on every encode, even when empty, since nothing checks their
     * length.
     */
    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject, CborObject>()
        fields.set(PacketField.PAYLOAD, this.payload)
        fields.set(PacketField.PAYLOAD_AUTH, this.payloadAuth)

        return fields
    }

    /**
     *  Decoder
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // super(cbor) has run before these reads, and both fields are read as required byte
        // strings.
        this.payload = cbor.getBstr(PacketField.PAYLOAD)
        this.payloadAuth = cbor.getBstr(PacketField.PAYLOAD_AUTH)
    }
}
