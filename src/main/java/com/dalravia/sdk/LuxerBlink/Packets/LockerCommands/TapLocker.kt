/*
 * Wrapper for the tap command; its init passes the interval and count into a
 * TapLockerInnerEnvelope held as innerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class TapLocker(lockerTapIntervalMS: Int, lockerTapCount: Int): WrapperPacket() {
    override var innerEnvelope: SessionPacket

    init {
        this.innerEnvelope = TapLockerInnerEnvelope(lockerTapIntervalMS, lockerTapCount)
    }
}
