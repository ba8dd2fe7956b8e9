/*
 * Closed set of session events: token expiry, profile update, login, logout.
 */
package com.symezo.app.ledscreen.repo

sealed class UserEvent {
    object OnTokenExpired : UserEvent()
    object OnUserInfoUpdated : UserEvent()
    object OnLogin : UserEvent()
    object OnLogout : UserEvent()
}
