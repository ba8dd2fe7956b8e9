/*
 * Groups seven required, immutable, non-null string fields of a payment order.
 */
package com.symezo.app.ledscreen.repo.models

data class WeChatPayOrder(val appid: String, val partnerid: String, val prepayid: String, val packageValue: String, val noncestr: String, val timestamp: String, val sign: String)
