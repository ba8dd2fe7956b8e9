/*
 * Wraps a status string; isPaid is true only for the exact, case-sensitive text PAID.
 */
package com.symezo.app.ledscreen.repo.models

data class OrderStatus(val status: String) {
    fun isPaid(): Boolean {
        return status == "PAID"
    }
}
