/*
 * Session packet whose only body field is clientInfo, written as a byte string on encode and read
 * back as a required byte string on decode.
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

internal class RevertLockerStateInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.REVERT_LOCKER_STATE.type;
    var clientInfo: ByteArray = byteArrayOf()

    /**
     * Encoder
     */
    constructor(clientInfo: ByteArray) : super() {
        this.clientInfo = clientInfo
    }

    /**
     * The map holds a single CLIENT_INFO entry, and an empty array is still passed to set rather
     * than skipped.
     */
    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject, CborObject>()
        fields.set(PacketField.CLIENT_INFO, this.clientInfo)

        return fields
    }

    /**
     *  Decoder
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        this.clientInfo = cbor.getBstr(PacketField.CLIENT_INFO)
    }
}
