package com.dalravia.sdk.API.ErrorHandling

/**
 * Model class used to handle API errors with an associated network code and error description.
 */
class APIError(val networkErrorCode: Int, var errorMessage: String)
