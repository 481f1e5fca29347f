/*
 * Wraps a ControlLightInnerEnvelope carrying the locker physical id and the lockerLightOn flag as
 * its inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ControlLight (lockerPhysicalId: Int, lockerLightOn: Boolean) : WrapperPacket() {
    override var innerEnvelope : SessionPacket = ControlLightInnerEnvelope(lockerPhysicalId, lockerLightOn)
}
