/*
 * Wraps a ReadKeypadInnerEnvelope created with no arguments, and the empty constructor takes
 * nothing from the caller.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ReadKeypad(
) : WrapperPacket() {

    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = ReadKeypadInnerEnvelope(
        )
    }
}
