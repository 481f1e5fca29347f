/*
 * Wraps a SYNC_PUSH inner envelope, holding the payload bytes and their matching payloadAuth
 * bytes, inside a WrapperPacket.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

internal class SyncPush(payload : ByteArray, payloadAuth : ByteArray) : WrapperPacket() {
    override var innerEnvelope: SessionPacket = SyncPushInnerEnvelope(payload, payloadAuth)
}
