/*
 * Builds an outgoing wrapper packet whose inner envelope is a new, argument-free
 * CheckLockerDoorInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class CheckLockerDoor : WrapperPacket() {
    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = CheckLockerDoorInnerEnvelope()
    }
}
