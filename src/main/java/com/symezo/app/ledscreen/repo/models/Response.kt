/*
 * Generic envelope for ApiService replies; isSuccessful and message just read code and msg.
 */
package com.symezo.app.ledscreen.repo.models

/**
 * The backend's envelope {code, msg, data}; code 0 means success.
 */
data class Response<T>(val code: Int, val msg: String?, val data: T?) {
    val isSuccessful: Boolean
        get() = code == 0

    val message: String?
        get() = msg
}
