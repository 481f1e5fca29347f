package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

/**
 * No fields of its own: the tower answers with every available locker.
 */
class FindAvailableLockersInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.FIND_AVAILABLE_LOCKERS.type

    constructor() : super()

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor)
}
