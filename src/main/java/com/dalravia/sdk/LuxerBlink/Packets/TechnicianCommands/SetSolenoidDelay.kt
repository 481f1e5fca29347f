/*
 * Builds a wrapper packet for a solenoid delay by creating its inner envelope once, at
 * construction.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SetSolenoidDelay(solenoidDelay: Int,
                                 ): WrapperPacket() {

    override var innerEnvelope: SessionPacket = SetSolenoidDelayInnerEnvelope(solenoidDelay)
}
