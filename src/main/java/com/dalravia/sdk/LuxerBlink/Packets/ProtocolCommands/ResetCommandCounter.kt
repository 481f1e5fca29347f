/*
 * Builds a ResetCommandCounterInnerEnvelope from syncCommandStart and holds it as this
 * WrapperPacket's innerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ResetCommandCounter(syncCommandStart: Int):
    WrapperPacket() {
    override var innerEnvelope: SessionPacket = ResetCommandCounterInnerEnvelope(syncCommandStart)
}
