package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

/** Sets the system time on the device. */
class SetClock(timestamp: Int) : WrapperPacket() {
    override var innerEnvelope: SessionPacket? = null

    /**
     * Follows the null initializer, which would otherwise overwrite this envelope.
     */
    init {
        innerEnvelope = SetClockInnerEnvelope(timestamp)
    }
}
