/*
 * Builds a ResetEventCounterInnerEnvelope from syncEventStart and holds it as this WrapperPacket's
 * innerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ResetEventCounter(
    syncEventStart: Int
): WrapperPacket()
{
    override var innerEnvelope: SessionPacket = ResetEventCounterInnerEnvelope(syncEventStart)
}
