/*
 * Wraps a single door-open flag in a LockerDoorStateInnerEnvelope and installs it as the inner
 * envelope during construction.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class LockerDoorState(lockerDoorOpen: Boolean) : WrapperPacket() {
    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = LockerDoorStateInnerEnvelope(lockerDoorOpen)
    }
}
