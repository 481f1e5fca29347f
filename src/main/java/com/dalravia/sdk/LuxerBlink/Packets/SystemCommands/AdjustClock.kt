/*
 * Wraps an AdjustClockInnerEnvelope carrying the given clock adjustment as this packet's inner
 * envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.SystemCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class AdjustClock(adjustClock: Int) : WrapperPacket() {
    override var innerEnvelope: SessionPacket = AdjustClockInnerEnvelope(adjustClock)
}
