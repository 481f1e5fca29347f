/*
 * Thrown by the TowerId constructors when the input has the wrong length.
 */
package com.dalravia.sdk.Models

class InvalidTowerId(errorMessage: String) : Exception(errorMessage)
