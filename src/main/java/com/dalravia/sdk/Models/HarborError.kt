/*
 * Error value holding a code and a message, built from an API error, from an error packet or from
 * a bare message.
 */
package com.dalravia.sdk.Models

import com.dalravia.sdk.API.ErrorHandling.APIError
import com.dalravia.sdk.LuxerBlink.BlinkError
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope

class HarborError(
    val errorCode: Int,
    val errorMessage: String)
{
    companion object {
        fun fromAPIError(apiError: APIError?) : HarborError? {
            // A null input gives a null result.
            if(apiError == null)
                return null
            return HarborError(
                apiError.networkErrorCode,
                apiError.errorMessage
            )
        }

        /**
         * The packet takes priority over the given error, and its code selects the message text.
         * With no packet, the given error is returned unchanged.
         */
        fun fromErrorPacket(errorPacket: ErrorPacketInnerEnvelope?, error: HarborError?) : HarborError? {
            if(errorPacket != null) {
                return HarborError(
                    errorPacket.errorCode,
                    BlinkError.descriptionForErrorId(errorPacket.errorCode)
                )
            }
            return error
        }

        fun withoutErrorCode(message: String?) : HarborError {
            // -1 marks a missing code, and a null message becomes "Unknown error".
            return HarborError(-1, if(message != null) message else "Unknown error")
        }
    }
}
