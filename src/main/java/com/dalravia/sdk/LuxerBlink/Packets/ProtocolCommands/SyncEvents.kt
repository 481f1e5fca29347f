/*
 * Passes its four arguments by name into a SyncEventsInnerEnvelope and holds it as this
 * WrapperPacket's innerEnvelope. Naming the arguments keeps the two integers and the two byte
 * arrays from being swapped.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SyncEvents(
    syncEventStart: Int,
    syncEventCount: Int,
    payload: ByteArray,
    payloadAuth: ByteArray
): WrapperPacket()
{
    override var innerEnvelope: SessionPacket = SyncEventsInnerEnvelope(
        syncEventStart = syncEventStart,
        syncEventCount = syncEventCount,
        payload = payload,
        payloadAuth = payloadAuth
    )
}
