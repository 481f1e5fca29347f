/*
 * Wraps a device information request that takes no arguments. Its inner envelope is a new
 * GetDeviceInfoInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class GetDeviceInfo : WrapperPacket {

    // Inner packet
    override lateinit var innerEnvelope: SessionPacket

    constructor() : super() {
        this.innerEnvelope = GetDeviceInfoInnerEnvelope()
    }
}
