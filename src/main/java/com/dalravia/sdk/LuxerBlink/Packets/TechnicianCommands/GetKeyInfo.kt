/*
 * Wraps a key information request. The key id and rotation given to the constructor are passed, in
 * that order, to a GetKeyInfoInnerEnvelope, which becomes the inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class GetKeyInfo : WrapperPacket {

    override lateinit var innerEnvelope: SessionPacket

    constructor(
        keyId: Int,
        keyRotation: Int
    ) : super() {
        innerEnvelope = GetKeyInfoInnerEnvelope(
            keyId,
            keyRotation
        )
    }
}
