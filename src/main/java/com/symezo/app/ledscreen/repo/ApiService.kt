/*
 * Retrofit interface for the backend: WeChat scan and login, logout, the user account, a token
 * check, WeChat payment orders, price, order status and VIP unlock by code. Each call is a suspend
 * function that returns the backend envelope, which callers test with isSuccessful. Retrofit
 * throws HttpException for a non-2xx reply; checkToken avoids that by returning the raw HTTP
 * response.
 */
package com.symezo.app.ledscreen.repo

import com.symezo.app.ledscreen.repo.models.OrderStatus
import com.symezo.app.ledscreen.repo.models.Price
import com.symezo.app.ledscreen.repo.models.Response
import com.symezo.app.ledscreen.repo.models.User
import com.symezo.app.ledscreen.repo.models.WeChatLoginRequest
import com.symezo.app.ledscreen.repo.models.WeChatPayOrder
import com.symezo.app.ledscreen.repo.models.WeChatPayQrCode
import com.symezo.app.ledscreen.repo.models.WeChatScanAuthParams
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {
    @GET("api/wechat/scan-auth-params")
    suspend fun getWeChatScanAuthParams(): Response<WeChatScanAuthParams>

    @POST("api/auth/wechat/login")
    suspend fun loginWithWeChat(@Body request: WeChatLoginRequest): Response<User>

    @POST("api/auth/logout")
    suspend fun logout(): Response<Unit>

    @GET("api/user")
    suspend fun getUserInfo(): Response<User>

    @DELETE("api/user")
    suspend fun deleteUser(): Response<Unit>

    /** The HTTP response itself, so that a 401 is seen instead of thrown. */
    @GET("api/auth/check")
    suspend fun checkToken(): retrofit2.Response<Response<Unit>>

    @POST("api/pay/wechat/order")
    suspend fun createWechatOrder(): Response<WeChatPayOrder>

    @POST("api/pay/wechat/order/qrcode")
    suspend fun createWechatOrderQrCode(): Response<WeChatPayQrCode>

    @GET("api/pay/price")
    suspend fun getPrice(): Response<Price>

    @GET("api/pay/order/status")
    suspend fun queryOrder(): Response<OrderStatus>

    @FormUrlEncoded
    @POST("api/vip/unlock")
    suspend fun unlockVipWithActiveCode(@Field("activeCode") activeCode: String): Response<Unit>
}
