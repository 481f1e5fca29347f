package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

/**
 * The reply to most commands: it carries no fields of its own. A reply of another type, such as
 * the tower's error packet, is not an ACK.
 */
class ACKInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.ACK.type

    constructor() : super()

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        if (getInteger(cbor, PacketField.TYPE) != type) throw PacketError.BAD_PACKET.asPacketErrorException()
    }
}
