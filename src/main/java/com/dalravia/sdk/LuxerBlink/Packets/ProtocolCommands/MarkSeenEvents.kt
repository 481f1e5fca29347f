/*
 * Builds a wrapper packet whose inner envelope carries syncEventStart for a mark-seen-events
 * request.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class MarkSeenEvents(syncEventStart: Int): WrapperPacket() {

    override var innerEnvelope: SessionPacket = MarkSeenEventsInnerEnvelope(syncEventStart)

}
