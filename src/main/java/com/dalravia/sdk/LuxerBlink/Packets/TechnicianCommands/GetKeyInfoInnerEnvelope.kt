/*
 * Encodes and decodes a key information request as a SessionPacket of the GET_KEY_INFO type. It
 * carries a key id and a key rotation under the KEY_ID and KEY_ROTATION keys.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class GetKeyInfoInnerEnvelope : SessionPacket {

    override var type: Int = PacketType.GET_KEY_INFO.type

    /**
     * The initial -1 and 0 are replaced by both constructors, since each one sets both fields.
     */
    var keyId: Int = -1
    var keyRotation: Int = 0

    constructor(
        keyId: Int,
        keyRotation: Int
    ) : super() {
        this.keyId = keyId
        this.keyRotation = keyRotation
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        this.keyId = cbor.getInteger(PacketField.KEY_ID)
        this.keyRotation = cbor.getInteger(PacketField.KEY_ROTATION)
    }

    /**
     * Both entries are always written, so a rotation of 0 is sent as an explicit entry rather than
     * left out.
     */
    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()

        map[PacketField.KEY_ID] = keyId
        map[PacketField.KEY_ROTATION] = keyRotation

        return map
    }
}
