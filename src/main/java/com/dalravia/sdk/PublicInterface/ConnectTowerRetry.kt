package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.Models.Tower
import com.dalravia.sdk.Utils.HarborConstants
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicInteger

internal class ConnectTowerRetry (private val attempts: AtomicInteger, private val tower: Tower, private val onCompletion: (towerName: String?, error: Error?) -> Unit) {

    suspend fun retryAfterDelay() {

        // Wait a second before the next connection attempt
        delay(HarborConstants.connectionRetryDelayInSeconds * 1000L)

        // The same counter is passed on, so the attempt count persists across retries.
        HarborSDK.connect(attempts, tower, onCompletion)
    }
}
