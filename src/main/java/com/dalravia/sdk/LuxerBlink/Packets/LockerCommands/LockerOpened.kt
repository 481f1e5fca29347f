/*
 * Wraps a locker id given as an Int in a LockerOpenedInnerEnvelope, which becomes this packet's
 * inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class LockerOpened(lockerId: Int) : WrapperPacket() {
    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = LockerOpenedInnerEnvelope(lockerId)
    }
}
