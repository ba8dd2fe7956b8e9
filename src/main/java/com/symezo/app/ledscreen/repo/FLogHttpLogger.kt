package com.symezo.app.ledscreen.repo

import okhttp3.logging.HttpLoggingInterceptor

/**
 * Handing this to HttpLoggingInterceptor silences its output at every logging level.
 */
class FLogHttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        // HTTP log output is discarded.
    }
}
