/*
 * Receives the tower's result for a session request. On failure, it hands every original setting
 * back to the SDK's retry handling, unchanged. On success, it reports straight to the caller.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.Models.HarborError

internal class EstablishSessionRetry(private val towerId: ByteArray, private val duration: Int, private val automaticSyncEnabled: Boolean, private val attempts: Int, private val sessionPermission: SessionPermission, private val completionHandler: (success: Boolean, error: HarborError?) -> Unit) : (Boolean, HarborError?) -> Unit {

    override fun invoke(success: Boolean, error: HarborError?) {
        if (!success) {
            HarborSDK.logger.warning("Error establishing the session, error ${error?.errorCode}  ${error?.errorMessage}")
            // The attempts value is passed through as received. This class never changes it.
            HarborSDK.handleEstablishSessionRetryOnError(towerId, duration, automaticSyncEnabled, attempts, sessionPermission, error, completionHandler)
        } else {
            completionHandler(true, null)
        }
    }
}
