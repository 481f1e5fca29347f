/*
 * Carries one integer error code and maps it to and from CBOR under ERROR_CODE. Received packets
 * go through the map constructor and outgoing ones through the code constructor.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class ErrorPacketInnerEnvelope: SessionPacket {

    override var type: Int = PacketType.ERROR.type

    var errorCode: Int = 0

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        var map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.ERROR_CODE] = errorCode
        return map
    }

    constructor(cbor: CborMap): super(cbor) {
        errorCode = getInteger(cbor, PacketField.ERROR_CODE)
    }

    /**
     * With no explicit delegation, this calls the superclass no-argument constructor, the same as
     * the super() call in the sibling envelopes.
     */
    constructor(errorCode: Int) {
        this.errorCode = errorCode
    }

}
