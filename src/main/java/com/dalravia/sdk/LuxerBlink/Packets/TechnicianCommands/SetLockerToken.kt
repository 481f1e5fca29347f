/*
 * Builds a set-token request. The init block packs the locker id and token bytes into a
 * SetLockerTokenInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SetLockerToken(lockerId: Int, lockerToken: ByteArray) : WrapperPacket() {
    override var innerEnvelope: SessionPacket? = null

    init {
        innerEnvelope = SetLockerTokenInnerEnvelope(lockerId, lockerToken)
    }
}
