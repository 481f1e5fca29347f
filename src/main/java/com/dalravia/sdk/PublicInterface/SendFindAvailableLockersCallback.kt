/*
 * Maps a found-lockers reply to the locker map and an error, and passes both to a handler the
 * caller must supply.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.FoundLockersInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.Models.HarborError

/**
 * The handler is required, so it is always invoked.
 */
internal class SendFindAvailableLockersCallback(
        private val completionHandler : ((
                availableLockers : Map<Long, Long>,
                error : HarborError?
        ) -> Unit)
) : (
        FoundLockersInnerEnvelope?,
        ErrorPacketInnerEnvelope?,
        HarborError?
) -> Unit
{
    override fun invoke(
            innerEnvelope: FoundLockersInnerEnvelope?,
            errorPacketInnerEnvelope: ErrorPacketInnerEnvelope?,
            sdkError: HarborError?)
    {
        // A missing envelope becomes an empty map, so the non-null map type the handler expects is
        // always met; an error-only reply delivers emptyMap() with the error.
        val availableLockers = innerEnvelope?.lockerTypeMap ?: emptyMap()
        val error = HarborError.fromErrorPacket(errorPacketInnerEnvelope, sdkError)
        completionHandler(availableLockers, error)
    }
}
