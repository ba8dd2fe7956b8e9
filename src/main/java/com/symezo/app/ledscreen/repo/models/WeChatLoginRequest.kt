/*
 * Bundles a login code with a device id; fromWeb defaults to false when omitted.
 */
package com.symezo.app.ledscreen.repo.models

data class WeChatLoginRequest(val code: String, val deviceId: String, val fromWeb: Boolean = false)
