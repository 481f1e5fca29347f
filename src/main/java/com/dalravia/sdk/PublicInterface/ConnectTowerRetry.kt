package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.Models.Tower
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

internal class ConnectTowerRetry (private val attempts: Ref.IntRef, private val tower: Tower, private val onCompletion: (towerId: String?, error: Error?) -> Unit) {

    suspend fun retryAfterDelay() {

        // Wait a second before the next connection attempt
        delay(1000)

        // The same IntRef is passed on, so the attempt count persists across retries.
        HarborSDK.connect(attempts, tower, onCompletion)
    }
}
