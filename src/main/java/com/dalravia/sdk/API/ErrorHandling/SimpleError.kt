/*
 * Serializable error body carrying a single detail string.
 */
package com.dalravia.sdk.API.ErrorHandling

import kotlinx.serialization.Serializable

@Serializable
data class SimpleError(val detail: String)
