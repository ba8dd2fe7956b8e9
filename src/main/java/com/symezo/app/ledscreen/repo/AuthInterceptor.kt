/*
 * Adds a bearer token from UserRepo to every request passing through this OkHttp interceptor.
 */
package com.symezo.app.ledscreen.repo

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // addHeader appends, so any Authorization header already on the request is kept.
        val requestBuilder = original.newBuilder()
            .addHeader("Authorization", "Bearer ${UserRepo.getToken()}")

        return chain.proceed(requestBuilder.build())
    }
}
