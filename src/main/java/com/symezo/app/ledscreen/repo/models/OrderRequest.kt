/*
 * Carries one required order identifier as an immutable value object.
 */
package com.symezo.app.ledscreen.repo.models

data class OrderRequest(val orderId: String)
