/*
 * Resolves a session token for a tower, first from the session-token cache and otherwise by asking
 * the API manager. When invoked, it picks a tower id: the one it was built with, else the
 * connected tower's id, else an eight-byte fallback array. It then looks up that id, in hex, in
 * the cache, and returns a cached entry with status 200 only when the entry's permission matches.
 * On a cache miss it installs a fresh BlinkSession on the BLE manager and starts the network
 * request. SessionRequestCompletion carries the same tower id, duration, permission and handler.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.API.ErrorHandling.APIError
import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.Models.BlinkSession
import com.dalravia.sdk.Models.HarborError

internal class GetSessionRequestCallback(
    private val towerId: ByteArray?,
    private val duration: Int,
    private val sessionPermission: SessionPermission,
    private val completionHandler : (
        statusCode :Int,
        payload : String?,
        payloadAuth:String?,
        sessionSeed:String?,
        towerId:String?,
        error:APIError?
    )->Unit
) : (Boolean,HarborError?)-> Unit {
    override fun invoke( success: Boolean, error : HarborError? ) {
        /// Check in the cache if we have a session token available
        var foundTowerId = towerId
        if (foundTowerId == null){
            // This chosen id is used both as the cache key and as the tower id in the token
            // request, so the two always agree.
            foundTowerId = HarborSDK.bleManager.communicator.connectedTower?.towerId ?: ByteArray(8)
        }
        HarborSDK.logger.debug("Looking session token in cache")
        val tokenObj = HarborSDK.sessionTokenCacheManager.getObjectFromCache( foundTowerId.toHexString() )

        tokenObj?.let { entry ->
            if (entry.sessionPermission?.ordinal == sessionPermission.ordinal){
                //Token available. Just using it.
                HarborSDK.logger.debug("Using session token from cache")
                completionHandler(200 ,
                    entry.payload,
                    entry.payloadAuth,
                    entry.sessionSeed,
                    entry.towerId,
                    null)
                return@invoke
            }
        }

        /// Session token not found in cache. Requesting it
        HarborSDK.logger.debug("Session token not found in cache")
        HarborSDK.bleManager.session = BlinkSession()
        // If apiManager is null, the safe call skips the request and completionHandler is not
        // called from this path.
        HarborSDK.apiManager?.requestSessionTokenForTower(
            towerId = foundTowerId,
            duration = duration,
            permission = sessionPermission,
            firmwareVersion = HarborSDK.bleManager.communicator.connectedTower?.fwVersion,
            onCompletion = SessionRequestCompletion(
                foundTowerId,
                duration,
                sessionPermission,
                completionHandler)
        )

    }

}
