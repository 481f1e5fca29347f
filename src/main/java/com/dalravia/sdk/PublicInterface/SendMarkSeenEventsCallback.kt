/*
 * Turns an ACK-or-error reply into a success flag and an error for an optional caller callback.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ACKInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.Models.HarborError

internal class SendMarkSeenEventsCallback(
        private val completionHandler : ((
                isSuccess : Boolean, error : HarborError?
        ) -> Unit)?
) : (
        ACKInnerEnvelope?,
        ErrorPacketInnerEnvelope?,
        HarborError?
) -> Unit
{
    override fun invoke(
            innerEnvelope: ACKInnerEnvelope?,
            errorPacketInnerEnvelope: ErrorPacketInnerEnvelope?,
            sdkError: HarborError?)
    {
        // True whenever an ACK envelope is present, whatever errorPacketInnerEnvelope or sdkError
        // hold.
        val isSuccess = innerEnvelope != null
        val error = HarborError.fromErrorPacket(errorPacketInnerEnvelope, sdkError)
        // The safe call makes the handler optional; without one the outcome is not reported.
        completionHandler?.invoke(isSuccess, error)
    }
}
