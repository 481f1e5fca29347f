/*
 * Wraps a byte array of door-open data in an AllLockerDoorStatesInnerEnvelope, which becomes this
 * wrapper packet's inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class AllLockerDoorStates(lockerDoorsOpen : ByteArray) : WrapperPacket() {
    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = AllLockerDoorStatesInnerEnvelope(lockerDoorsOpen)
    }
}
