/*
 * Holds a user profile where only id is required and immutable; every other field is mutable and
 * defaults to null, zero or false.
 */
package com.symezo.app.ledscreen.repo.models

data class User(
    val id: String,
    var nickname: String? = null,
    var avatarUrl: String? = null,
    var token: String? = null,
    var email: String? = null,
    var phone: String? = null,
    var provider: String? = null,
    var createdAt: Long = 0L,
    var isVip: Boolean = false,
    var vipType: String? = null,
    var vipCreateAt: Long = 0L
)
