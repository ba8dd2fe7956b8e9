/*
 * Holds one immutable integer price, with equality based on that value.
 */
package com.symezo.app.ledscreen.repo.models

data class Price(val price: Int)
