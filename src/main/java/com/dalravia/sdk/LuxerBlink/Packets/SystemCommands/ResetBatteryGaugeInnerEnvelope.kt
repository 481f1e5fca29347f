/*
 * A battery-gauge reset command as a session packet: it sets type to RESET_BATTERY_GAUGE, and both
 * constructors defer to SessionPacket, one building and one decoding.
 */
package com.dalravia.sdk.LuxerBlink.Packets.SystemCommands

import com.google.iot.cbor.CborMap
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

/**
 * No fields of its own.
 */
class ResetBatteryGaugeInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.RESET_BATTERY_GAUGE.type

    constructor() : super()

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor)
}
