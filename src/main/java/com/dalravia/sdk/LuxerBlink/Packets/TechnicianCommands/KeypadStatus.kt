/*
 * Wraps a KEYPAD_STATE inner envelope built from the held, pressed and released key counts. The
 * counts are not kept as properties and exist only inside the envelope made by init.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class KeypadStatus(
    keysHeld: Int,
    keysPressed: Int,
    keysReleased: Int
) : WrapperPacket() {

    /**
     * lateinit lets this override be declared without a value, and the init block assigns it
     * before the constructor returns.
     */
    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = KeypadStatusInnerEnvelope(
            keysHeld = keysHeld,
            keysPressed = keysPressed,
            keysReleased = keysReleased
        )
    }

}
