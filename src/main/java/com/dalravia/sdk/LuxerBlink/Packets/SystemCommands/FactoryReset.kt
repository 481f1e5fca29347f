/*
 * Wraps a FactoryResetInnerEnvelope, built with no arguments, as this packet's inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.SystemCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class FactoryReset : WrapperPacket() {
    override var innerEnvelope : SessionPacket = FactoryResetInnerEnvelope()
}
