/*
 * Builds a set-disabled request. The init block packs the locker id and the disabled flag into a
 * SetLockerDisabledInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SetLockerDisabled(lockerId: Int, lockerDisabled: Boolean) : WrapperPacket() {
    override var innerEnvelope: SessionPacket? = null

    init {
        innerEnvelope = SetLockerDisabledInnerEnvelope(lockerId, lockerDisabled)
    }
}
