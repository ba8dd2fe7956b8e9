/*
 * Runs each payment and VIP-activation request to the backend on the IO dispatcher and turns
 * thrown exceptions into an error Response. Every method has the same shape: it delegates to
 * BackendServices.apiService, and on an Exception it logs the stack trace through LogHelper and
 * returns code -1 with the exception message and null data. Callers therefore branch on the
 * response code instead of catching. The object holds no state besides its log tag.
 */
package com.symezo.app.ledscreen.repo

import android.util.Log
import app.priderel.gradient.LogHelper
import com.symezo.app.ledscreen.repo.models.OrderStatus
import com.symezo.app.ledscreen.repo.models.Price
import com.symezo.app.ledscreen.repo.models.Response
import com.symezo.app.ledscreen.repo.models.WeChatPayOrder
import com.symezo.app.ledscreen.repo.models.WeChatPayQrCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PayRepo {
    private const val TAG = "PayRepo"

    suspend fun createWechatOrder(): Response<WeChatPayOrder> {
        // withContext moves the network call off the caller's thread, and the coroutine suspends
        // until it returns.
        return withContext(Dispatchers.IO) {
            try {
                BackendServices.apiService.createWechatOrder()
            } catch (e: Exception) {
                LogHelper.logError(TAG, "client exception: ${Log.getStackTraceString(e)}")
                // -1 marks a failure raised on the client, and data is null, so callers must check
                // the code before reading data.
                Response(-1, msg = e.message, data = null)
            }
        }
    }

    suspend fun createWechatOrderQrCode(): Response<WeChatPayQrCode> {
        return withContext(Dispatchers.IO) {
            try {
                BackendServices.apiService.createWechatOrderQrCode()
            } catch (e: Exception) {
                LogHelper.logError(TAG, "client exception: ${Log.getStackTraceString(e)}")
                Response(-1, msg = e.message, data = null)
            }
        }
    }

    suspend fun getPrice(): Response<Price> {
        return withContext(Dispatchers.IO) {
            try {
                BackendServices.apiService.getPrice()
            } catch (e: Exception) {
                LogHelper.logError(TAG, "client exception: ${Log.getStackTraceString(e)}")
                Response(-1, msg = e.message, data = null)
            }
        }
    }

    suspend fun queryOrder(): Response<OrderStatus> {
        return withContext(Dispatchers.IO) {
            try {
                BackendServices.apiService.queryOrder()
            } catch (e: Exception) {
                LogHelper.logError(TAG, "client exception: ${Log.getStackTraceString(e)}")
                Response(-1, msg = e.message, data = null)
            }
        }
    }

    /**
     * activeCode is forwarded unchanged, with no trimming or validation here.
     */
    suspend fun unlockVipWithActiveCode(activeCode: String): Response<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                BackendServices.apiService.unlockVipWithActiveCode(activeCode)
            } catch (e: Exception) {
                LogHelper.logError(TAG, "client exception: ${Log.getStackTraceString(e)}")
                Response(-1, msg = e.message, data = null)
            }
        }
    }
}
