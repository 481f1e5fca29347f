/*
 * Carries one integer, syncEventStart, for the SYNC_MARK_SEEN_EVENTS packet type. It reads the
 * value from a decoded CBOR map or takes it directly, and writes it back under SYNC_EVENT_START.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class MarkSeenEventsInnerEnvelope: SessionPacket {

    override var type: Int = PacketType.SYNC_MARK_SEEN_EVENTS.type

    var syncEventStart: Int = 0

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        var map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.SYNC_EVENT_START] = syncEventStart
        return map
    }

    constructor(cbor: CborMap): super(cbor) {
        syncEventStart = getInteger(cbor, PacketField.SYNC_EVENT_START)
    }

    /**
     * This delegates implicitly to the superclass no-argument constructor, like the integer
     * constructor of ErrorPacketInnerEnvelope.
     */
    constructor(syncEventStart: Int) {
        this.syncEventStart = syncEventStart
    }
    
}
