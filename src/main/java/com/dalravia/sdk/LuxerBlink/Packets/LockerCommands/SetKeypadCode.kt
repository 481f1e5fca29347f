/*
 * Public wrapper for setting a keypad code: its init passes the code, its persist flag, the next
 * token and the next-available flag straight into a SetKeypadCodeInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SetKeypadCode(
    keypadCode: String,
    keypadCodePersists: Boolean,
    keypadNextToken: ByteArray,
    keypadNextAvailable: Boolean
): WrapperPacket() {
    override var innerEnvelope: SessionPacket

    init {
        innerEnvelope = SetKeypadCodeInnerEnvelope(
            keypadCode,
            keypadCodePersists,
            keypadNextToken,
            keypadNextAvailable)
    }
}
