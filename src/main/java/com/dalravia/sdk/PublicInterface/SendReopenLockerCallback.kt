/*
 * Maps a locker-opened reply to a reopen request's locker id and an error for an optional caller
 * callback.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.LockerOpenedInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.Models.HarborError

internal class SendReopenLockerCallback(
        private val completionHandler : ((
                lockerId : Int,
                error : HarborError?
        ) -> Unit)?
) : (
        LockerOpenedInnerEnvelope?,
        ErrorPacketInnerEnvelope?,
        HarborError?
) -> Unit
{
    override fun invoke(
            innerEnvelope: LockerOpenedInnerEnvelope?,
            errorPacketInnerEnvelope: ErrorPacketInnerEnvelope?,
            sdkError: HarborError?)
    {
        // -1 is passed when no opened-locker envelope came back, e.g. an error packet alone
        // produces (-1, error).
        val lockerId = innerEnvelope?.lockerId ?: -1
        val error = HarborError.fromErrorPacket(errorPacketInnerEnvelope, sdkError)
        completionHandler?.invoke(lockerId, error)
    }
}
