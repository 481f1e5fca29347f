/*
 * Carries the SYNC_STATUS body as three integers: event start, event count and command start.
 * Outgoing packets set all three directly. Incoming ones read each as optional from a CBOR map and
 * reject the packet unless all three are present. encodedFields writes all three keys every time.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getOptionalInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

internal class SyncStatusInnerEnvelope :SessionPacket {
    override var type = PacketType.SYNC_STATUS.type
    /**
     * Both constructors overwrite the -1 defaults. The CBOR constructor throws rather than leave
     * any field at -1.
     */
    var syncEventStart = -1
    var syncEventCount = -1
    var syncCommandStart = -1

    constructor(syncEventStart: Int, syncEventCount: Int, syncCommandStart: Int){
        this.syncEventStart = syncEventStart
        this.syncEventCount = syncEventCount
        this.syncCommandStart = syncCommandStart
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // Reading all three as nullable lets the single check below report any missing field as
        // one BAD_PACKET error.
        val eventStart = cbor.getOptionalInteger(PacketField.SYNC_EVENT_START)
        val eventCount = cbor.getOptionalInteger(PacketField.SYNC_EVENT_COUNT)
        val commandStart = cbor.getOptionalInteger(PacketField.SYNC_COMMAND_START)

        // For example, a map with event start 5 and count 3 but no command start gives null for
        // the third value and throws BAD_PACKET, so no half-filled envelope is created.
        if (eventStart == null || eventCount == null || commandStart ==null){
            throw PacketError.BAD_PACKET.asPacketErrorException()
        }
        // After the null check, smart casts let the nullable locals be assigned to the Int fields.
        syncEventStart = eventStart
        syncEventCount = eventCount
        syncCommandStart = commandStart
    }


    override fun encodedFields(): Map<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject,CborObject>()
        fields[PacketField.SYNC_EVENT_START] = syncEventStart
        fields[PacketField.SYNC_EVENT_COUNT] = syncEventCount
        fields[PacketField.SYNC_COMMAND_START] = syncCommandStart
        return fields
    }

}
