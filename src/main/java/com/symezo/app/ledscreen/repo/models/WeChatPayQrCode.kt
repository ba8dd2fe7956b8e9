/*
 * Holds optional QR code content, which is null when built without an argument.
 */
package com.symezo.app.ledscreen.repo.models

data class WeChatPayQrCode(val qrcodeContent: String? = null)
