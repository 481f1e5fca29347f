/*
 * Holds fixed retry counts, delays, buffer sizes and identifiers for the SDK. The unit is part of
 * each name: only the disconnection delay is a Long in milliseconds, and the other delays are Int
 * seconds.
 */
package com.dalravia.sdk.Utils

object HarborConstants {

    const val backendRetryAttempts = 3
    const val backendRetryDelayInSeconds = 1
    const val connectionMaxAttempts = 5
    const val connectionRetryDelayInSeconds = 1
    const val disconnectionDelayInMillis = 500L
    const val sessionTokenAttempts = 2
    const val serviceId = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E"
    const val syncEventsBufferSize = 5
    const val syncPullMaxAttempts = 10
    const val syncPullRetryDelayInSeconds = 2
    const val sessionTokenCacheKey = "HarborSDKSessionTokenCacheKey"
    const val dfuServiceId = "0000FE59-0000-1000-8000-00805F9B34FB"
}
