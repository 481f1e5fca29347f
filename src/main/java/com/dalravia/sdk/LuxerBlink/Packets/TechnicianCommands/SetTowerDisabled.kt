/*
 * Builds a wrapper packet that disables or enables a tower with a reason string, creating its
 * inner envelope once at construction.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class SetTowerDisabled(towerDisabled: Boolean,
                                   towerReason: String,
                                   ): WrapperPacket() {

    override var innerEnvelope: SessionPacket = SetTowerDisabledInnerEnvelope(towerDisabled, towerReason)
}
