/*
 * Handles the API's answer to a session request. A complete, successful answer is forwarded to the
 * tower as a session request, and the outcome of that goes to EstablishSessionRetry. Any other
 * answer goes straight to the SDK's retry-on-error path, with the same settings and attempt count.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.API.ErrorHandling.APIError
import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.Helpers.ByteArray
import com.dalravia.sdk.Models.HarborError

internal class EstablishSessionResponse(private val towerId: ByteArray, private val duration: Int, private val automaticSyncEnabled: Boolean, private val attempts: Int, private val sessionPermission: SessionPermission, private val completionHandler: (success: Boolean, error: HarborError?) -> Unit) : (Int, String?, String?, String?, String?, APIError?) -> Unit {

    override fun invoke(responseCode: Int, payload: String?, payloadAuth: String?, sessionSeed: String?, towerIdHex: String?, error: APIError?) {

        // The answer is accepted only when all four strings are present, there is no error and the
        // code is below 300. So 200 goes on to the tower, while 404 or a missing seed takes the
        // retry path.
        if (payload != null && payloadAuth != null && sessionSeed != null && towerIdHex != null && error == null && responseCode < 300) {

            HarborSDK.sendRequestSession(payloadAuth.ByteArray(), payload.ByteArray(), sessionSeed.ByteArray(), EstablishSessionRetry(towerId, duration, automaticSyncEnabled, attempts, sessionPermission, completionHandler))

            return
        }

        HarborSDK.logger.debug("Session Request without payload results")
        // A missing error is passed on as null, so a failure can reach the retry path with no
        // error detail.
        val harborError = if (error != null) HarborError(error.networkErrorCode, error.errorMessage) else null
        HarborSDK.handleEstablishSessionRetryOnError(towerId, duration, automaticSyncEnabled, attempts, sessionPermission, harborError, completionHandler)
    }
}
