/*
 * Groups five required, immutable strings, including a nonce, a timestamp and a signature.
 */
package com.symezo.app.ledscreen.repo.models

data class WeChatScanAuthParams(
    val appId: String,
    val scope: String,
    val nonceStr: String,
    val timestamp: String,
    val signature: String
)
