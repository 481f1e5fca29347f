/*
 * Builds a port-status read request. The init block wraps the locker physical id in a
 * ReadPortStatusInnerEnvelope, and it must stay below the property so that the null initializer
 * runs first.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ReadPortStatus(lockerPhysicalId: Int) : WrapperPacket() {
    override var innerEnvelope: SessionPacket? = null

    init {
        innerEnvelope = ReadPortStatusInnerEnvelope(lockerPhysicalId)
    }
}
