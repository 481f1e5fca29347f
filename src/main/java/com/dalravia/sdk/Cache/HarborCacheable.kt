/*
 * Lets a cache entry expose a string id and a mutable expiration date.
 */
package com.dalravia.sdk.Cache

import java.util.Date

interface HarborCacheable {
    val id: String
    var expiration: Date
}
