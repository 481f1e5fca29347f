package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

/**
 * No fields of its own: the tower answers with the door state.
 */
class CheckLockerDoorInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.CHECK_LOCKER_DOOR.type

    constructor() : super()

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor)
}
