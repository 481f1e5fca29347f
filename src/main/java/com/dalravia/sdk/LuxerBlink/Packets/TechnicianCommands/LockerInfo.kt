/*
 * Builds a LOCKER_INFO inner envelope from ten locker and keypad values and exposes it as a
 * WrapperPacket. The constructor parameters are not properties, and the init block hands them by
 * name to LockerInfoInnerEnvelope. The two ByteArray tokens therefore end up as the same array
 * objects the caller passed in.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class LockerInfo(
    lockerId: Int,
    lockerPhysicalId: Int,
    lockerTypeId: Int,
    lockerAvailable: Boolean,
    lockerToken: ByteArray,
    lockerDisabled: Boolean,
    keypadCode: String,
    keypadNextToken: ByteArray,
    keypadNextAvailable: Boolean,
    keypadCodePersists: Boolean
) : WrapperPacket() {

    override lateinit var innerEnvelope: SessionPacket

    init {
        innerEnvelope = LockerInfoInnerEnvelope(
            lockerId = lockerId,
            lockerPhysicalId = lockerPhysicalId,
            lockerTypeId = lockerTypeId,
            lockerAvailable = lockerAvailable,
            lockerToken = lockerToken,
            lockerDisabled = lockerDisabled,
            keypadCode = keypadCode,
            keypadNextToken = keypadNextToken,
            keypadNextAvailable = keypadNextAvailable,
            keypadCodePersists = keypadCodePersists
        )
    }

}
