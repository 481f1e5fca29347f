/*
 * Wraps a device status report: the constructor builds a DeviceStatusInnerEnvelope from the six
 * status values and stores it as the inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class DeviceStatus : WrapperPacket {

    override lateinit var innerEnvelope: SessionPacket

    constructor(
        temperature: Int,
        clockTime: Int,
        batteryCharge: Int,
        batteryMv: Int,
        towerDisabled: Boolean,
        towerReason: String
    ) : super() {
        // Several parameters share the Int type, so a swapped argument here would compile without
        // error.
        innerEnvelope = DeviceStatusInnerEnvelope(
            temperature,
            clockTime,
            batteryCharge,
            batteryMv,
            towerDisabled,
            towerReason
        )
    }
}
