/*
 * Builds a reset-counter request whose init block wraps the counter id in a
 * ResetCounterInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ResetCounter(counterId: Int) : WrapperPacket() {
    override var innerEnvelope: SessionPacket? = null

    init {
        innerEnvelope = ResetCounterInnerEnvelope(counterId)
    }
}
