/*
 * Wraps a CounterValueInnerEnvelope of counter id, value and last reset, passed as three
 * positional Int arguments.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class CounterValue (counterId: Int, counterValue: Int, counterLastReset: Int) : WrapperPacket() {
    override var innerEnvelope: SessionPacket = CounterValueInnerEnvelope(counterId, counterValue, counterLastReset)
}
