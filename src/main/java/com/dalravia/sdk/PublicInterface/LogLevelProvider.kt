/*
 * Reads HarborSDK.logLevel anew on every call, so later changes take effect.
 */
package com.dalravia.sdk.PublicInterface

import com.dalravia.sdk.Utils.HarborLogLevel

internal object LogLevelProvider: () -> HarborLogLevel {
    override fun invoke(): HarborLogLevel {
        return HarborSDK.logLevel
    }
}
