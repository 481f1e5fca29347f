/*
 * Wraps a Long-to-Long map in a FoundLockersInnerEnvelope, which is installed as this packet's
 * inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class FoundLockers(lockerTypeMap: Map<Long, Long>) : WrapperPacket() {
    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = FoundLockersInnerEnvelope(lockerTypeMap)
    }
}
