/*
 * Carries the clearAllState flag for a BEGIN_FIRMWARE_UPDATE session packet. The flag is built
 * from the caller's value or decoded from a received CBOR map.
 */
package com.dalravia.sdk.LuxerBlink.Packets.SystemCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class BeginFirmwareUpdateInnerEnvelope: SessionPacket{
    override var type: Int = PacketType.BEGIN_FIRMWARE_UPDATE.type
    /**
     * Defaults to false, but each constructor overwrites it.
     */
    var clearAllState = false

    constructor(cbor: CborMap) : super(cbor) {
        this.clearAllState = cbor.getBoolean(PacketField.CLEAR_ALL_STATE)
    }

    constructor(clearAllState: Boolean) : super() {
        this.clearAllState = clearAllState
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()
        // Encoded under CLEAR_ALL_STATE, the key the CBOR constructor reads, so encoding and
        // decoding stay symmetric.
        map.set(PacketField.CLEAR_ALL_STATE, clearAllState)
        return map
    }
}
