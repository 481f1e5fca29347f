/*
 * Holds the single integer syncEventStart for a session packet of type RESET_EVENT_COUNTER. It is
 * either built from the value or decoded from a CBOR map. encodedFields returns only that one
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

class ResetEventCounterInnerEnvelope: SessionPacket
{
    override var type: Int = PacketType.RESET_EVENT_COUNTER.type
    var syncEventStart: Int

    constructor(syncEventStart: Int): super() {
        this.syncEventStart = syncEventStart
    }

    // The SessionPacket base constructor reads its fields from the map first, and only then is
    // SYNC_EVENT_START read here.
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap): super(cbor) {
        syncEventStart = cbor.getInteger(PacketField.SYNC_EVENT_START)
    }
    
    override fun encodedFields(): Map<CborObject, CborObject> {
        return mutableMapOf<CborObject, CborObject>().apply {
            set(PacketField.SYNC_EVENT_START, syncEventStart)
        }
    }
}
