/*
 * Wraps a locker information request. The locker id given to the constructor goes into a
 * GetLockerInfoInnerEnvelope, which becomes the inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class GetLockerInfo : WrapperPacket {

    // Inner packet
    override lateinit var innerEnvelope: SessionPacket

    constructor(lockerId: Int) : super() {
        innerEnvelope = GetLockerInfoInnerEnvelope(lockerId)
    }
}
