/*
 * Wrapper for the revert-state command; its init puts the given clientInfo bytes into a
 * RevertLockerStateInnerEnvelope held as innerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class RevertLockerState(clientInfo: ByteArray): WrapperPacket() {
    @Suppress("RedundantVisibilityModifier")
    public override var innerEnvelope: SessionPacket

    init {
        this.innerEnvelope = RevertLockerStateInnerEnvelope(clientInfo)
    }
}
