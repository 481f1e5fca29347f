/*
 * Wraps a ResetBatteryGaugeInnerEnvelope, built with no arguments, as this packet's inner
 * envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.SystemCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ResetBatteryGauge : WrapperPacket() {
    override var innerEnvelope : SessionPacket = ResetBatteryGaugeInnerEnvelope()
}
