package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

/**
 * No fields of its own: the tower answers with KeypadStatus.
 */
class ReadKeypadInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.KEYPAD_READ.type

    constructor() : super()

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor)
}
