/*
 * Public wrapper for the token-based open command: its init wraps the payload and payloadAuth
 * bytes in an OpenLockerWithTokenInnerEnvelope held as innerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class OpenLockerWithToken(
    payload:    ByteArray,
    payloadAuth:  ByteArray
): WrapperPacket() {
    override var innerEnvelope: SessionPacket

    init {
        this.innerEnvelope = OpenLockerWithTokenInnerEnvelope(payload, payloadAuth)
    }
}
