/*
 * Wraps a key information packet. The constructor passes the validity flag, sunset flag, expiry
 * and locator, in that order, to a KeyInfoInnerEnvelope, which becomes the inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class KeyInfo : WrapperPacket {

    override lateinit var innerEnvelope: SessionPacket

    constructor(keyValid: Boolean,
                keySunset: Boolean,
                keyExpires: Int,
                keyLocator: String
                ) : super() {
        innerEnvelope = KeyInfoInnerEnvelope(
            keyValid,
            keySunset,
            keyExpires,
            keyLocator
        )
    }
}
