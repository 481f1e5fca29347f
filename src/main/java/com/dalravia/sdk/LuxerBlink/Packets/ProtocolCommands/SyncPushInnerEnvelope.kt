/*
 * Carries the SYNC_PUSH body as two byte arrays, payload and payloadAuth. They are either taken
 * from the sender or read as byte strings from a received CBOR map, and encodedFields emits both
 * under their PacketField keys.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

internal class SyncPushInnerEnvelope : SessionPacket {
    override var type = PacketType.SYNC_PUSH.type

    /**
     * Both constructors replace this empty default, so the value only matters if no constructor
     * sets it.
     */
    var payload = byteArrayOf()

    var payloadAuth = byteArrayOf()

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        payload = cbor.getBstr(PacketField.PAYLOAD)
        payloadAuth = cbor.getBstr(PacketField.PAYLOAD_AUTH)
    }

    /**
     * The arrays are stored as given, so changing them after construction changes what is encoded.
     */
    constructor(payload: ByteArray, payloadAuth: ByteArray) {
        this.payload = payload
        this.payloadAuth = payloadAuth
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject, CborObject>()
        // Both fields are written even when empty, since neither is checked first.
        fields[PacketField.PAYLOAD] = payload
        fields[PacketField.PAYLOAD_AUTH] = payloadAuth
        return fields
    }
}
