/*
 * Carries two integers, syncEventStart and syncEventCount, plus the payload and payloadAuth byte
 * arrays, for a session packet of type SYNC_EVENTS. One constructor takes the values directly. The
 * other lets the SessionPacket base decode its fields from a CBOR map and then reads these four.
 * encodedFields returns exactly these four entries, and the base handles the shared session
 * fields.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class SyncEventsInnerEnvelope: SessionPacket
{
    override var type: Int = PacketType.SYNC_EVENTS.type
    var syncEventStart: Int
    var syncEventCount: Int
    var payload: ByteArray
    var payloadAuth: ByteArray

    // The arrays are stored as given, not copied. A caller that later changes its payload or
    // payloadAuth array changes what encodedFields writes.
    constructor(
        syncEventStart: Int,
        syncEventCount: Int,
        payload: ByteArray,
        payloadAuth: ByteArray
    ): super() {
        this.syncEventStart = syncEventStart
        this.syncEventCount = syncEventCount
        this.payload = payload
        this.payloadAuth = payloadAuth
    }

    // Reads the same four keys that encodedFields writes, after the base constructor has read the
    // session fields.
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap): super(cbor) {
        syncEventStart = cbor.getInteger(PacketField.SYNC_EVENT_START)
        syncEventCount = cbor.getInteger(PacketField.SYNC_EVENT_COUNT)
        payload = cbor.getBstr(PacketField.PAYLOAD)
        payloadAuth = cbor.getBstr(PacketField.PAYLOAD_AUTH)
    }
    
    // Entries go in start, count, payload, auth order. The keys match the ones the map constructor
    // reads, so a start of 10 with a count of 5 decodes back to 10 and 5.
    override fun encodedFields(): Map<CborObject, CborObject> {
        return mutableMapOf<CborObject, CborObject>().apply {
            set(PacketField.SYNC_EVENT_START, syncEventStart)
            set(PacketField.SYNC_EVENT_COUNT, syncEventCount)
            set(PacketField.PAYLOAD, payload)
            set(PacketField.PAYLOAD_AUTH, payloadAuth)
        }
    }
}
