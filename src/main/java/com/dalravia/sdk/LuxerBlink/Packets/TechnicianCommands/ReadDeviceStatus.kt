/*
 * Wraps a ReadDeviceStatusInnerEnvelope built with no arguments, so this request takes no values
 * from the caller.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ReadDeviceStatus :
    WrapperPacket() {

    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = ReadDeviceStatusInnerEnvelope()
    }

}
