/*
 * Holds the SYNC_PULL body, a single sync event start integer. The value comes either from the
 * caller or from a received CBOR map, and encodedFields writes it back out as a one-entry field
 * map.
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

internal class SyncPullInnerEnvelope :SessionPacket {
    override var type = PacketType.SYNC_PULL.type
    var syncEventStart = 0

    constructor(syncEventStart:Int){
        this.syncEventStart = syncEventStart
    }

    @Throws(PacketErrorException::class)
    constructor(cbor:CborMap) :super(cbor){
        syncEventStart = cbor.getInteger(PacketField.SYNC_EVENT_START)
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject,CborObject>()
        fields[PacketField.SYNC_EVENT_START] = syncEventStart
        return fields
    }

}
