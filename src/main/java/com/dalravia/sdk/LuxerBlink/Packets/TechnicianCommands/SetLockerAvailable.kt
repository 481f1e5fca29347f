/*
 * Builds a set-available request. The init block packs the locker id and the available flag into a
 * SetLockerAvailableInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SetLockerAvailable(lockerId: Int, lockerAvailable: Boolean) : WrapperPacket() {
    override var innerEnvelope: SessionPacket? = null

    init {
        innerEnvelope = SetLockerAvailableInnerEnvelope(lockerId, lockerAvailable)
    }
}
