/*
 * Holds the single integer syncCommandStart for a session packet of type RESET_COMMAND_COUNTER. It
 * is either built from the value or decoded from a CBOR map. encodedFields returns only that one
 * entry, under the same key the decoder reads.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class ResetCommandCounterInnerEnvelope: SessionPacket
{
    override var type: Int = PacketType.RESET_COMMAND_COUNTER.type
    var syncCommandStart: Int

    constructor(syncCommandStart: Int): super() {
        this.syncCommandStart = syncCommandStart
    }

    // The SessionPacket base constructor reads its fields from the map first, and only then is
    // SYNC_COMMAND_START read here.
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap): super(cbor) {
        syncCommandStart = cbor.getInteger(PacketField.SYNC_COMMAND_START)
    }
    
    override fun encodedFields(): Map<CborObject, CborObject> {
        return mutableMapOf<CborObject, CborObject>().apply {
            set(PacketField.SYNC_COMMAND_START, syncCommandStart)
        }
    }
}
