/*
 * Wraps a READ_COUNTER inner envelope that names one counter by id. The id is passed positionally
 * and is not kept on the wrapper.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class ReadCounter(
    counterId: Int
) : WrapperPacket() {

    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = ReadCounterInnerEnvelope(
            counterId
        )
    }

}
