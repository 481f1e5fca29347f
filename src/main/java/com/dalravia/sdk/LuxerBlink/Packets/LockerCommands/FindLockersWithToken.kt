/*
 * Wraps a token search request. The availability flag and match token pass unchanged into a
 * FindLockersWithTokenEnvelope, which is set as the inner envelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class FindLockersWithToken(matchAvailable : Boolean, matchToken : ByteArray) : WrapperPacket() {
    override lateinit var innerEnvelope: SessionPacket
    init {
        innerEnvelope = FindLockersWithTokenEnvelope(matchAvailable, matchToken)
    }
}
