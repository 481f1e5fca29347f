/*
 * Holds a session token record that CacheManager stores as Gson JSON; the id and expiration come
 * from HarborCacheable, and sessionPermission may be null.
 */
package com.dalravia.sdk.Cache

import com.dalravia.sdk.API.SessionPermission
import java.util.Date

class SessionTokenCache(
    override var id: String,
    var payload: String,
    var payloadAuth: String,
    var sessionSeed: String,
    var towerId: String,
    override var expiration: Date,
    var sessionPermission: SessionPermission?
) : HarborCacheable
