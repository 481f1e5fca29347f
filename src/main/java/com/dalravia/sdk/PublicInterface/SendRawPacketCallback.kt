/*
 * Delivers the reply to a raw packet as a generic key-value map and reports back whether the
 * caller asked for a resend. It logs the sent and received envelopes and converts the ACK envelope
 * to a Map through a Gson round trip using PacketMapTypeToken. It hands that map and the combined
 * error to the required handler, then wraps the handler's returned count in a BlinkHandlerResult.
 */
package com.dalravia.sdk.PublicInterface

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.dalravia.sdk.BLE.BlinkHandlerResult
import com.dalravia.sdk.Helpers.ByteArrayTypeAdapter
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ACKInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.RawPacket
import com.dalravia.sdk.Models.HarborError

internal class SendRawPacketCallback(
        private val rawPacket: RawPacket,
        private val completionHandler : ((
                response : Map<String, Any>?,
                error : HarborError?
        ) -> Int?)
) : (
        ACKInnerEnvelope?,
        ErrorPacketInnerEnvelope?,
        HarborError?
) -> BlinkHandlerResult
{
    override fun invoke(
            innerEnvelope: ACKInnerEnvelope?,
            errorPacketInnerEnvelope: ErrorPacketInnerEnvelope?,
            sdkError: HarborError?): BlinkHandlerResult
    {
        // rawPacket is kept only for this log line, which prints the sent envelope next to the
        // response.
        HarborSDK.logger.debug("Got response from rawPacket ${rawPacket.innerEnvelope?.toMap()?.toString()}. Response ${innerEnvelope?.toMap()?.toString()}")

        // Convert ACKInnerEnvelope to Map
        val gson = GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .registerTypeAdapter(
                        ByteArray::class.java, ByteArrayTypeAdapter())
                .create()
        // The Gson instance is rebuilt on each reply; LONG_OR_DOUBLE makes whole-number fields
        // deserialize as Long instead of Gson's default Double, and the ByteArray adapter controls
        // how byte arrays are written.
        val responseJson = gson.toJson( innerEnvelope )

        val responseType =  PacketMapTypeToken().type
        // A null innerEnvelope serializes to the JSON literal null, which deserializes back to
        // null, so the handler then receives a null map.
        val response: Map<String, Any>? = gson.fromJson(responseJson, responseType)


        val error = HarborError.fromErrorPacket(errorPacketInnerEnvelope, sdkError)

        // The handler is always invoked, with the map and the error built from both the error
        // packet and the SDK error.
        var resendCount = completionHandler(response, error )
        // The result is true only when the handler returns a positive count, e.g. 0 or null gives false.
        return BlinkHandlerResult((resendCount ?: 0) > 0)
    }
}
