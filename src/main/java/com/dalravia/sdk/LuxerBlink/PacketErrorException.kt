/*
 * Extends Error, not Exception, so catch (e: Exception) blocks don't intercept it.
 */
package com.dalravia.sdk.LuxerBlink

class PacketErrorException constructor(message: String): Error(message)
