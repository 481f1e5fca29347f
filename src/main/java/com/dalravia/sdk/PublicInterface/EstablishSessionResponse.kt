package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.API.ErrorHandling.APIError
import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.Helpers.ByteArray
import com.dalravia.sdk.Models.HarborError

internal class EstablishSessionResponse(private val towerId: ByteArray, private val duration: Int, private val automaticSyncEnabled: Boolean, private val attempts: Int, private val sessionPermission: SessionPermission, private val completionHandler: (success: Boolean, error: HarborError?) -> Unit) : (Int, String?, String?, String?, String?, APIError?) -> Unit {

    override fun invoke(responseCode: Int, sessionId: String?, serverBoundIV: String?, masterKey: String?, signature: String?, error: APIError?) {

        // Only a full payload with status below 300 proceeds. A missing field, an API error or any
        // status of 300 or more takes the retry path.
        if (sessionId != null && serverBoundIV != null && masterKey != null && signature != null && error == null && responseCode < 300) {

            HarborSDK.sendRequestSession(serverBoundIV.ByteArray(), sessionId.ByteArray(), masterKey.ByteArray(), EstablishSessionRetry(towerId, duration, automaticSyncEnabled, attempts, sessionPermission, completionHandler))

            return
        }

        HarborSDK.logger.debug("Session Request without payload results")
        // With no API error, for example a 500 with empty fields, the retry handler receives a
        // null error.
        val harborError = if (error != null) HarborError(error.networkErrorCode, error.errorMessage) else null
        HarborSDK.handleEstablishSessionRetryOnError(towerId, duration, automaticSyncEnabled, attempts, sessionPermission, harborError, completionHandler)
    }
}
