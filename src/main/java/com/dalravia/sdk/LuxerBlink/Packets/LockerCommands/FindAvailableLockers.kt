/*
 * Builds an outgoing wrapper packet whose inner envelope is a new, argument-free
 * FindAvailableLockersInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class FindAvailableLockers : WrapperPacket() {
    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = FindAvailableLockersInnerEnvelope()
    }
}
