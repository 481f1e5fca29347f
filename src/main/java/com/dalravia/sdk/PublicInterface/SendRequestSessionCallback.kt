/*
 * Handles the reply to a session request and turns a valid grant into a working session. It stores
 * the grant nonce, generates grant keys and decrypts the grant payload. Only when the payload type
 * and its nonce match does it store the session id and key, generate session keys, start syncing
 * and report success. Any other outcome reports failure with an error built from the protocol or
 * SDK error.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.GrantSession
import com.dalravia.sdk.Models.HarborError

internal class SendRequestSessionCallback(private val completionHandler: (success: Boolean, error: HarborError?) -> Unit): (GrantSession?, ErrorPacketInnerEnvelope?, HarborError?) -> Unit {
    override fun invoke(grantSession: GrantSession?, error: ErrorPacketInnerEnvelope?, harborError: HarborError?) {
        if (grantSession != null) {
            HarborSDK.logger.debug("Checkin if Grant Session is ok")
            // With no current session these safe-call steps are skipped and the decrypted payload
            // is null, which falls through to the failure branch.
            HarborSDK.bleManager.session?.sessionGrantNonce = grantSession.sessionGrantNonce
            HarborSDK.bleManager.session?.generateGrantSessionKeys()
            val grantSessionPayload = HarborSDK.bleManager.session?.decryptPayload(grantSession.payload, grantSession.payloadAuth)
            // The nonce inside the decrypted payload must equal the one sent in clear, tying the
            // payload to this grant.
            if (grantSessionPayload != null && grantSessionPayload.type == PacketType.GRANT_SESSION_PAYLOAD.type && grantSessionPayload.sessionGrantNonce.contentEquals(grantSession.sessionGrantNonce)) {
                HarborSDK.logger.debug("Grant Session payload ok")
                HarborSDK.bleManager.session?.sessionId = grantSessionPayload.sessionId
                HarborSDK.logger.addToGlobalContext("sessionId", HarborSDK.bleManager.session?.sessionId?.toHexString())
                HarborSDK.bleManager.session?.sessionKey = grantSessionPayload.sessionKey
                HarborSDK.bleManager.session?.generateSessionKeys()
                HarborSDK.syncManager.startSyncingIfSyncIsEnabled(null)
                completionHandler(true, null)
            } else {
                // This branch is also reached when both error inputs are null, so false may be
                // reported with a null error.
                val grantSessionError = HarborError.fromErrorPacket(error, harborError)
                HarborSDK.logger.warning("Grant Session payload issues ${grantSessionError?.errorCode} ${grantSessionError?.errorMessage}")
                completionHandler(false, grantSessionError)
            }
        } else {
            completionHandler(false, HarborError.fromErrorPacket(error, harborError))
        }
    }
}
