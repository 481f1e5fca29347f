package com.dalravia.sdk.API.ErrorHandling

import kotlinx.serialization.Serializable

/**
 * Data class used to parse the error detail.
 */
@Serializable
data class ErrorDetail(
    val loc: List<String>,
    val msg: String,
    val type: String
)
