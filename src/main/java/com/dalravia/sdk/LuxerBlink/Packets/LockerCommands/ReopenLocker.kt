/*
 * Wrapper for the reopen command; it takes no arguments and just sets innerEnvelope to a fresh
 * ReopenLockerInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ReopenLocker(): WrapperPacket() {
    @Suppress("RedundantVisibilityModifier")
    public override var innerEnvelope: SessionPacket

    init {
        innerEnvelope = ReopenLockerInnerEnvelope()
    }
}
