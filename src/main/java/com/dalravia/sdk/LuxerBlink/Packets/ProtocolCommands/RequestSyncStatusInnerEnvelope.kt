package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

/**
 * Asks the tower for its sync counters; no fields of its own.
 */
class RequestSyncStatusInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.REQUEST_SYNC_STATUS.type

    constructor() : super()

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor)
}
