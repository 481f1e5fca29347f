/*
 * Builds a RevokeKeyInnerEnvelope from keyId and keyRotation and holds it as this WrapperPacket's
 * innerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class RevokeKey(
    keyId: Int,
    keyRotation: Int
): WrapperPacket() {
    override var innerEnvelope: SessionPacket = RevokeKeyInnerEnvelope(keyId, keyRotation)
}
