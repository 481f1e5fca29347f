/*
 * Wraps the callback for a session token request. When the API returns a full token, it caches the
 * token before passing the response on.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.API.ErrorHandling.APIError
import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.Cache.SessionTokenCache
import java.util.Date

internal class SessionRequestCompletion(private val towerIdToConnect: ByteArray, private val duration: Int, private val sessionPermission: SessionPermission, private val completionHandler: (responseCode: Int, payload: String?, payloadAuth: String?, sessionSeed: String?, towerId: String?, error: APIError?) -> Unit) : (Int, String?, String?, String?, String?, APIError?) -> Unit{

    override fun invoke(responseCode: Int, payload: String?, payloadAuth: String?, sessionSeed: String?, towerId: String?, error: APIError?) {
        HarborSDK.logger.debug("Requested session token from API")

        // The cache is written only when all four strings are present and towerIdToConnect is
        // neither empty nor eight zero bytes.
        if (payload != null && payloadAuth != null && sessionSeed != null && towerId != null && !towerIdToConnect.contentEquals(ByteArray(8)) && !towerIdToConnect.contentEquals(ByteArray(0)) ) {
            HarborSDK.logger.debug("Saving session token in cache")
            // The expiry is now plus duration seconds. For example, a duration of 3600 gives the
            // current time plus 3,600,000 ms.
            val cache = SessionTokenCache(towerId,
                payload,
                payloadAuth,
                sessionSeed,
                towerId,
                 Date(System.currentTimeMillis() + duration * 1000L),
                    sessionPermission = sessionPermission
            )
            HarborSDK.sessionTokenCacheManager.saveInCache(cache)
        }
        // This runs whether or not anything was cached, and passes on the same values and error it
        // received.
        completionHandler(responseCode, payload, payloadAuth, sessionSeed, towerId, error)
    }

}
