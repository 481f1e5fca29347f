/*
 * Wraps a PORT_STATUS inner envelope holding three locker flags: light on, lock firing and door
 * open. The init block only forwards the flags and does not keep them on the wrapper.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class PortStatus(
    lockerLightOn: Boolean,
    lockerLockFiring: Boolean,
    lockerDoorOpen: Boolean
): WrapperPacket() {

    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = PortStatusInnerEnvelope(
            lockerLightOn = lockerLightOn,
            lockerLockFiring = lockerLockFiring,
            lockerDoorOpen = lockerDoorOpen
        )
    }

}
