/*
 * Builds a wrapper packet that sounds the buzzer with an integer sound value, creating its inner
 * envelope at construction.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SoundBuzzer(
                        buzzerSound: Int,
                        ): WrapperPacket() {

    override var innerEnvelope: SessionPacket = SoundBuzzerInnerEnvelope(buzzerSound)
}
