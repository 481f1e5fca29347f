/*
 * Maps a single door-state reply to a closed flag and an error for an optional caller callback.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.LockerDoorStateInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.Models.HarborError

internal class SendCheckLockerDoorCallback(
        private val completionHandler : ((
                isLockerDoorClosed : Boolean,
                error : HarborError?
        ) -> Unit)?
) : (
        LockerDoorStateInnerEnvelope?,
        ErrorPacketInnerEnvelope?,
        HarborError?
) -> Unit
{
    override fun invoke(
            innerEnvelope: LockerDoorStateInnerEnvelope?,
            errorPacketInnerEnvelope: ErrorPacketInnerEnvelope?,
            sdkError: HarborError?)
    {
        // Only an envelope reporting the door as not open gives true; a missing envelope gives
        // false, the same result as an open door, so callers must check the error to tell these
        // cases apart.
        val isDoorClosed = innerEnvelope?.lockerDoorOpen == false
        val error = HarborError.fromErrorPacket(errorPacketInnerEnvelope, sdkError)
        completionHandler?.invoke(isDoorClosed, error)
    }
}
