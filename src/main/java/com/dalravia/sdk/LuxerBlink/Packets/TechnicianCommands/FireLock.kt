/*
 * Wraps a fire-lock command aimed at one locker, putting the locker's physical id into a
 * FireLockInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class FireLock : WrapperPacket {

    override lateinit var innerEnvelope: SessionPacket

    constructor(lockerPhysicalId: Int) : super() {
        innerEnvelope = FireLockInnerEnvelope(lockerPhysicalId)
    }
}
