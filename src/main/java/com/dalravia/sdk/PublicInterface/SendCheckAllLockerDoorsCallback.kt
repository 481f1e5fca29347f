/*
 * Maps an all-doors state reply to the raw door-state bytes and an error for an optional caller
 * callback.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.AllLockerDoorStatesInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.Models.HarborError

internal class SendCheckAllLockerDoorsCallback(
        private val completionHandler : ((
                lockerDoorsOpen : ByteArray?,
                error : HarborError?
        ) -> Unit)?
) : (
        AllLockerDoorStatesInnerEnvelope?,
        ErrorPacketInnerEnvelope?,
        HarborError?
) -> Unit
{
    override fun invoke(
            innerEnvelope: AllLockerDoorStatesInnerEnvelope?,
            errorPacketInnerEnvelope: ErrorPacketInnerEnvelope?,
            sdkError: HarborError?)
    {
        // Stays null when no door-state envelope arrived, so on an error-only reply the caller
        // gets null bytes alongside the error.
        val lockerData = innerEnvelope?.lockerDoorsOpen
        val error = HarborError.fromErrorPacket(errorPacketInnerEnvelope, sdkError)

        // The safe call skips delivery when no handler was supplied.
        completionHandler?.invoke(lockerData, error)
    }
}
