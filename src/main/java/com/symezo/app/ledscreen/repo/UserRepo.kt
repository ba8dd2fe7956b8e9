/*
 * Keeps the signed-in user as an in-memory copy backed by a JSON string in SharedPreferences.
 * currentUser fills the copy lazily, and the network calls replace it. Every suspend call switches
 * to the IO dispatcher and calls BackendServices.apiService. A call that changes the user updates
 * memory, then storage, then emits a UserEvent on userEvent. Logout, account deletion and a 401
 * from checkToken all clear both copies. getToken reads only the in-memory copy, so it stays empty
 * until currentUser, login or getUserInfo has set it.
 */
package com.symezo.app.ledscreen.repo

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.priderel.gradient.LogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import com.symezo.app.ledscreen.repo.models.Response
import com.symezo.app.ledscreen.repo.models.User
import com.symezo.app.ledscreen.repo.models.WeChatLoginRequest
import com.symezo.app.ledscreen.repo.models.WeChatScanAuthParams
import com.google.gson.Gson

object UserRepo {
    private const val PREF_NAME = "UserRepo"
    private const val TAG = "UserRepo"
    private val gson = Gson()

    /**
     * Cache shared by every method here; null means either not yet loaded from storage or signed
     * out.
     */
    private var user: User? = null

    /**
     * Created with no replay or buffer, so emit suspends until current collectors take the event,
     * and an event with no collector is dropped.
     */
    private val _userEvent = MutableSharedFlow<UserEvent>()
    val userEvent: SharedFlow<UserEvent> = _userEvent

    private fun saveUserToLocal(context: Context, u: User) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString("current_user", gson.toJson(u))
            .apply()
    }

    /**
     * Stores an empty string instead of removing the key; currentUser treats empty the same as
     * missing and returns null.
     */
    private fun deleteLocalUser(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString("current_user", "")
            .apply()
    }

    /**
     * The cache wins over storage. On a cache miss, a missing or empty entry gives null. A JSON
     * parse failure is logged and also gives null, leaving the cache unset. A successful parse is
     * cached, so later calls and getToken skip storage.
     */
    fun currentUser(context: Context): User? {
        if (user != null) {
            return user
        }

        val userJson = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString("current_user", null)
        if (userJson == null || TextUtils.isEmpty(userJson)) {
            return null
        }
        try {
            user = gson.fromJson(userJson, User::class.java)
        } catch (e: Exception) {
            LogHelper.logError(TAG, "covert user json exception: ${Log.getStackTraceString(e)}")
            return null
        }
        return user
    }

    fun getGson(): Gson {
        return gson
    }

    /**
     * Does not fall back to storage; after a process restart this is empty until currentUser has
     * run.
     */
    fun getToken(): String {
        return user?.token ?: ""
    }

    fun isVip(context: Context): Boolean {
        val user = currentUser(context)
        return user?.isVip ?: false
    }

    suspend fun getWeChatScanAuthParams(): Response<WeChatScanAuthParams> {
        return withContext(Dispatchers.IO) {
            try {
                // Any exception becomes a Response with code -1, the exception message and no
                // data, so callers never see a throw.
                return@withContext BackendServices.apiService.getWeChatScanAuthParams()
            } catch (e: Exception) {
                LogHelper.logError(TAG, "get scan auth params exception: ${Log.getStackTraceString(e)}")
                return@withContext Response(-1, "get scan auth params failed. ${e.message}", null)
            }
        }
    }

    suspend fun login(context: Context, loginRequest: WeChatLoginRequest): Response<User> {
        return withContext(Dispatchers.IO) {
            try {
                val resp = BackendServices.apiService.loginWithWeChat(loginRequest)
                // A reply without data is passed back unchanged and leaves the cached and stored
                // user as they were.
                if (resp.data == null) {
                    return@withContext resp
                }
                user = resp.data
                // Memory is set before the event is emitted, so a collector that calls currentUser
                // on OnLogin already sees the new user.
                saveUserToLocal(context, user!!)
                _userEvent.emit(UserEvent.OnLogin)
                return@withContext resp
            } catch (e: Exception) {
                LogHelper.logError(TAG, "login with exception: ${Log.getStackTraceString(e)}")
                return@withContext Response(-1, "login failed. ${e.message}", null)
            }
        }
    }

    suspend fun logout(context: Context): Response<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val resp = BackendServices.apiService.logout()
                // A failed logout keeps the user signed in locally; only a successful reply clears
                // memory and storage.
                if (resp.isSuccessful) {
                    user = null
                    deleteLocalUser(context)
                    _userEvent.emit(UserEvent.OnLogout)
                }
                return@withContext resp
            } catch (e: Exception) {
                LogHelper.logError(TAG, "client exception: ${Log.getStackTraceString(e)}")
                return@withContext Response(-1, "client exception: ${e.message}", null)
            }
        }
    }

    suspend fun getUserInfo(context: Context): Response<User> {
        return withContext(Dispatchers.IO) {
            try {
                val resp = BackendServices.apiService.getUserInfo()
                // As in login, a reply without user data changes nothing locally and emits no
                // event.
                if (resp.data == null) {
                    return@withContext resp
                }
                user = resp.data
                saveUserToLocal(context, user!!)
                _userEvent.emit(UserEvent.OnUserInfoUpdated)
                return@withContext resp
            } catch (e: Exception) {
                LogHelper.logError(TAG, "get user info exception: ${Log.getStackTraceString(e)}")
                return@withContext Response(-1, "get user info failed. ${e.message}", null)
            }
        }
    }

    suspend fun deleteUser(context: Context): Response<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val resp = BackendServices.apiService.deleteUser()
                if (resp.isSuccessful) {
                    user = null
                    deleteLocalUser(context)
                    // Account deletion reuses OnLogout, so collectors cannot tell it apart from a
                    // normal sign-out.
                    _userEvent.emit(UserEvent.OnLogout)
                }
                return@withContext resp
            } catch (e: Exception) {
                LogHelper.logError(TAG, "client exception: ${Log.getStackTraceString(e)}")
                return@withContext Response(-1, "client exception: ${e.message}", null)
            }
        }
    }

    /**
     * Returns false only for a 401, after clearing the user. Every other reply code counts as
     * valid.
     */
    suspend fun checkToken(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val resp = BackendServices.apiService.checkToken()
                // Only an explicit 401 invalidates the stored user; other failures keep it
                if (resp.code() == 401) {
                    user = null
                    deleteLocalUser(context)
                    _userEvent.emit(UserEvent.OnTokenExpired)
                    return@withContext false
                }
                return@withContext true
            } catch (e: Exception) {
                LogHelper.logError(TAG, "client exception: ${Log.getStackTraceString(e)}")
                // A thrown exception, such as a network failure, also reports the token as valid
                // and keeps the stored user.
                return@withContext true
            }
        }
    }
}
