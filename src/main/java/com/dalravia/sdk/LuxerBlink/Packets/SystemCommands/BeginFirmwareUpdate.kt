/*
 * Wraps a BeginFirmwareUpdateInnerEnvelope carrying the clearAllState flag as this packet's inner
 * envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.SystemCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class BeginFirmwareUpdate(clearAllState:Boolean) : WrapperPacket() {
    override var innerEnvelope: SessionPacket = BeginFirmwareUpdateInnerEnvelope(clearAllState)
}
