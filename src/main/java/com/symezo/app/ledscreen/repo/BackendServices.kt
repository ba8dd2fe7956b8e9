/*
 * Builds the one ApiService on first use. The logging interceptor is added after AuthInterceptor,
 * so it logs each request as AuthInterceptor left it.
 */
package com.symezo.app.ledscreen.repo

import android.content.Context
import com.symezo.app.ledscreen.R
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend client. Its base URL is the backend_base_url setting, read by init (Application).
 */
object BackendServices {
    private lateinit var baseUrl: String

    fun init(context: Context) {
        baseUrl = context.getString(R.string.backend_base_url)
    }

    /**
     * init must run before the first access, or reading the unset lateinit baseUrl throws. A later
     * init does not change a client already built.
     */
    val apiService: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor())
            .addInterceptor(HttpLoggingInterceptor(FLogHttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY))
            .build()
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(UserRepo.getGson()))
            .build()
            .create(ApiService::class.java)
    }
}
