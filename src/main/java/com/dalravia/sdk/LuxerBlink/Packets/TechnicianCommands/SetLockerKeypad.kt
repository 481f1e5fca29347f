/*
 * Builds a keypad-setting request for one locker. It passes the five values to
 * SetLockerKeypadInnerEnvelope, whose constructor takes them in a different order, with persists
 * last. Since all three flags are Booleans, a swapped order would still compile.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SetLockerKeypad(
    lockerId: Int,
    keypadCode: String,
    keypadCodePersists: Boolean,
    keypadNextToken: ByteArray,
    keypadNextAvailable: Boolean
) : WrapperPacket() {
    override var innerEnvelope: SessionPacket? = null

    init {
        innerEnvelope = SetLockerKeypadInnerEnvelope(
            lockerId,
            keypadCode,
            keypadNextToken,
            keypadNextAvailable,
            keypadCodePersists
        )
    }
}
