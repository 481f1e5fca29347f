/*
 * A device-status request as a session packet: it sets type to READ_DEVICE_STATUS, with both
 * constructors deferring to SessionPacket, one building and one decoding a CBOR map.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

/**
 * No fields of its own: the tower answers with DeviceStatus.
 */
class ReadDeviceStatusInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.READ_DEVICE_STATUS.type

    constructor() : super()

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor)
}
