/*
 * Turns an ACK-or-error reply into a success flag plus an error for an optional caller callback.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ACKInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.Models.HarborError

internal class SendAddClientEventCallback(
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
        // Success depends only on whether an ACK envelope arrived, not on whether an error was
        // also passed.
        val isSuccess = innerEnvelope != null
        val error = HarborError.fromErrorPacket(errorPacketInnerEnvelope, sdkError)
        // When no handler was given, the reply is dropped.
        completionHandler?.invoke(isSuccess, error)
    }
}
