/*
 * Runs the app's home menu: it shows the privacy dialog, builds the menu buttons and a title whose
 * text is painted through a generated grid bitmap, and opens a feature screen for each button.
 * Umeng analytics and other SDKs are started only once the user agrees to the privacy text;
 * declining closes the activity. While a user is logged in, lifecycle-bound coroutines check the
 * token and reload the user, and every UserRepo user event redraws the avatar. onResume registers
 * with EventBus and sets the cancel-lock-screen button from the saved lock-screen type; onPause
 * unregisters.
 */
package com.symezo.app.ledscreen

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.common.ColorRes
import app.common.DrawableIds
import app.common.EdgeToEdgeActivity
import app.common.LayoutIds
import app.common.StringRes
import app.common.ThirdPartyInit
import app.common.ViewIds
import app.priderel.gradient.AnalyticsHelper
import androidx.lifecycle.coroutineScope
import com.bumptech.glide.Glide
import com.symezo.app.ledscreen.repo.UserEvent
import com.symezo.app.ledscreen.repo.UserRepo
import com.symezo.app.ledscreen.services.LockScreenService
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import dialogs.StartupDialogs
import event.AppActiveEvent
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import helper.UmengHelper
import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.privacy.PrivacyDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import sdk.SdkInitializer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WelcomeActivity : EdgeToEdgeActivity(), View.OnClickListener {

    companion object {
        private val TAG: String = WelcomeActivity::class.java.simpleName

        /**
         * Opens the settings dialog; the view argument is not used.
         */
        private fun onAvatarClick(activity: WelcomeActivity, view: View) {
            StartupDialogs.showSettingsDialog(activity)
        }

        /**
         * Callback of the privacy dialog shown in onCreate. Agreeing starts the Umeng SDK with the
         * app key and channel from Application and then the remaining SDKs through SdkInitializer;
         * refusing finishes the activity.
         */
        private fun onPrivacyResult(activity: WelcomeActivity, agreed: Boolean) {
            if (agreed) {
                // 用户同意后才初始化友盟SDK
                UMConfigure.init(
                    activity.applicationContext,
                    Application.getAppKey(),
                    Application.getChannel(),
                    UMConfigure.DEVICE_TYPE_PHONE,
                    ""
                )
                // 其它第三方的初始化也放在这里
                SdkInitializer.init(activity.applicationContext)
            } else {
                // 用户不同意则退出
                activity.finish()
            }
        }
    }

    /**
     * Inset in pixels that drawBorder applies on every side of each grid cell.
     */
    private val borderWidth = 1

    private lateinit var mSharedPreferences: SharedPreferences
    private var titleView: TextView? = null
    private var captionScrollButton: Button? = null
    private var handScrollButton: Button? = null
    private var textScrollButton: Button? = null
    private var clockButton: Button? = null
    private var aboutButton: Button? = null
    private var rateButton: Button? = null
    private var payButton: ImageButton? = null
    private var cancelLockScreenButton: Button? = null
    /**
     * Assigned in initViews; refreshUserAvatar uses it, so calling that method before initViews
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var userAvatarView: ImageView

    /**
     * Fills the cell rectangle shrunk by borderWidth on each side; with the FILL paint from
     * createGridBitmap this gives a solid square rather than an outline. Example: Rect(0, 0, 6, 6)
     * with borderWidth 1 fills from (1, 1) to (5, 5), leaving a 2 px black gap between
     * neighbouring cells.
     */
    private fun drawBorder(canvas: Canvas, r: Rect, paint: Paint) {
        canvas.drawRect(
            (r.left + borderWidth).toFloat(),
            (r.top + borderWidth).toFloat(),
            (r.left + r.width() - borderWidth).toFloat(),
            (r.top + r.height() - borderWidth).toFloat(),
            paint
        )
    }

    /**
     * Builds a black ARGB bitmap covered with gridLine-coloured squares of side 2 * r, laid row by
     * row from the top-left corner, which setupTitleEffects uses as the title's text shader. The
     * outer loop also runs when y equals height, and cells past the right or bottom edge are
     * clipped by the canvas. Example: r = 3 and width 1080 give 6 px cells and 1080 / 3 * 2 = 720
     * cells per row.
     */
    private fun createGridBitmap(width: Int, height: Int, r: Int): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.BLACK)

        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = false
        paint.color = resources.getColor(ColorRes.gridLine)

        Log.d(TAG, "r: $r")

        val borderDiameter = r * 2
        var y = 0
        // 逐行绘制网格，每个格子画一次边框
        while (y <= height) {
            var x = 0
            for (i in 0 until width / r * 2) {
                drawBorder(canvas, Rect(x, y, x + borderDiameter, y + borderDiameter), paint)
                x += borderDiameter
            }
            y += borderDiameter
        }

        Log.d(TAG, "r: $r")
        Log.d(TAG, "y: $y")

        return result
    }

    /**
     * Must run after setContentView, because every view is looked up in the inflated layout; the
     * nullable buttons read with !! in setClickListeners, onClick and onResume are only set here.
     */
    private fun initViews() {
        cancelLockScreenButton = findViewById(ViewIds.logoutButton)
        titleView = findViewById(ViewIds.titleView)

        setupTitleEffects()

        captionScrollButton = findViewById(ViewIds.captionScrollButton)
        handScrollButton = findViewById(ViewIds.handScrollButton)
        textScrollButton = findViewById(ViewIds.textScrollButton)
        clockButton = findViewById(ViewIds.clockButton)
        aboutButton = findViewById(ViewIds.aboutButton)
        rateButton = findViewById(ViewIds.rateButton)
        payButton = findViewById(ViewIds.payButton)
        userAvatarView = findViewById(ViewIds.userAvatarView)

        setClickListeners()

        // 根据用户登录状态显示用户头像，如果没有，隐藏。
        refreshUserAvatar()
    }

    /**
     * Creates a WeChat API client for LedScreenConfig.wechatAppId and registers that app id with
     * WeChat.
     */
    private fun registerWxApi() {
        val api = WXAPIFactory.createWXAPI(this, LedScreenConfig.wechatAppId, true)
        api.registerApp(LedScreenConfig.wechatAppId)
    }

    private fun setClickListeners() {
        captionScrollButton!!.setOnClickListener(this)
        handScrollButton!!.setOnClickListener(this)
        textScrollButton!!.setOnClickListener(this)
        clockButton!!.setOnClickListener(this)
        aboutButton!!.setOnClickListener(this)
        rateButton!!.setOnClickListener(this)
        payButton!!.setOnClickListener(this)
        cancelLockScreenButton!!.setOnClickListener(this)
    }

    /**
     * Gives the title an LED look: glyph edges are blurred by the mask filter, and glyph pixels
     * take their colours from the grid bitmap through the shader. The bitmap spans the screen
     * width and a quarter of its height, and CLAMP repeats its edge pixels beyond that area. The
     * cell radius is textSize / 30 truncated to an Int, so a 90 px title gives r = 3.
     */
    private fun setupTitleEffects() {
        // 文字阴影效果
        titleView!!.paint.maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.NORMAL)
        val point = Point()
        window.windowManager.defaultDisplay.getSize(point)
        val width = point.x
        val height = point.y / 4
        val bm = createGridBitmap(width, height, (titleView!!.textSize / 30).toInt())
        val bitmapShader = BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        titleView!!.paint.shader = bitmapShader
        titleView!!.paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        titleView!!.paint.isFilterBitmap = true
    }

    /**
     * While UserRepo reports a current user, shows a circle-cropped avatar loaded from avatarUrl,
     * or from the default drawable when that is null; otherwise hides the view. It runs from
     * initViews and again for every user event collected in onCreate, so the click listener is
     * replaced on each call.
     */
    fun refreshUserAvatar() {
        val user = UserRepo.currentUser(this)
        if (user != null) {
            userAvatarView.visibility = View.VISIBLE
            (if (user.avatarUrl != null) {
                Glide.with(this)
                    .load(user.avatarUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            } else {
                Glide.with(this)
                    .load(DrawableIds.defaultAvatar)
                    .apply(RequestOptions.circleCropTransform())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            }).into(userAvatarView)
        } else {
            userAvatarView.visibility = View.GONE
        }

        userAvatarView.setOnClickListener {
            onAvatarClick(this, it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppActive(event: AppActiveEvent) {
        // 仅订阅，暂无处理
    }

    /**
     * Matches the clicked view by reference against the stored buttons; each menu entry logs its
     * label through AnalyticsHelper before starting its screen.
     */
    override fun onClick(v: View) {
        when {
            v === captionScrollButton -> {
                AnalyticsHelper.logMenuClick(this, "字幕滚动")
                startActivity(Intent(this, MainActivity::class.java))
            }
            v === handScrollButton -> {
                AnalyticsHelper.logMenuClick(this, "手绘滚动")
                startActivity(Intent(this, ArtListActivity::class.java))
            }
            v === textScrollButton -> {
                AnalyticsHelper.logMenuClick(this, "文字滚动")
                startActivity(Intent(this, TextScrollActivity::class.java))
            }
            v === clockButton -> {
                AnalyticsHelper.logMenuClick(this, "时钟")
                startActivity(Intent(this, ClockActivity::class.java))
            }
            v === aboutButton -> {
                AnalyticsHelper.logMenuClick(this, "关于我们")
                startActivity(Intent(this, AboutActivity::class.java))
            }
            v === rateButton -> {
                AnalyticsHelper.logMenuClick(this, "给我们评分")
                // 跳转到应用市场评论页
                val uri = Uri.parse("market://details?id=$packageName")
                val chooser = Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), "")
                startActivity(chooser)
            }
            v === payButton -> {
                MobclickAgent.onEvent(this, "ClickPay")
                StartupDialogs.showStartupDialog(this)
            }
            v === cancelLockScreenButton -> {
                // 取消已经设置的锁屏类型
                LedScreenConfig.setLockScreenType(this, LedScreenConfig.LockScreenType.None)
                // Storing None also keeps the button hidden on later resumes, since onResume reads
                // the same setting.
                cancelLockScreenButton!!.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.welcome)
        handleWindowInsetsById(ViewIds.rootLayout)
        UmengHelper.init(this)
        PaySDK.getInstance(this)
        ThirdPartyInit.init(this)

        // launch_count defaults to 1 and is written back one higher on each create: the first
        // launch stores 2, the second 3.
        mSharedPreferences = this.getSharedPreferences("Config", Context.MODE_PRIVATE)
        val launchCount = mSharedPreferences.getInt("launch_count", 1)

        val editor = mSharedPreferences.edit()
        editor.putInt("launch_count", launchCount + 1)
        editor.apply()

        // 显示隐私协议，结果在onPrivacyResult中处理
        val title = getString(StringRes.privacyTitle)
        val message = getString(StringRes.privacyMessage)
        // The user's answer reaches onPrivacyResult through this callback.
        PrivacyDialog.show(this, title, message, { onPrivacyResult(this, it) })

        initViews()

        startService(Intent(this, LockScreenService::class.java))

        // 已登录时检查token并刷新用户信息
        lifecycle.coroutineScope.launch {
            // Skips both calls when nobody is logged in; otherwise the token check runs before the
            // user info reload. The scope is tied to the activity lifecycle, so both coroutines
            // end with it.
            UserRepo.currentUser(this@WelcomeActivity) ?: return@launch

            UserRepo.checkToken(this@WelcomeActivity)
            UserRepo.getUserInfo(this@WelcomeActivity)
        }
        // token过期处理
        lifecycle.coroutineScope.launch {
            // collectLatest cancels the handling of an event when a newer one arrives; every
            // event, expired or not, ends by redrawing the avatar.
            UserRepo.userEvent.collectLatest {
                Log.d(TAG, "userEvent: $it")
                if (it == UserEvent.OnTokenExpired) {
                    // 提示重新登录
                    Toast.makeText(this@WelcomeActivity, "登录状态已过期，请重新登录", Toast.LENGTH_SHORT).show()
                }

                refreshUserAvatar()
            }
        }

        registerWxApi()
    }

    override fun onDestroy() {
        // Releases the Umeng helper set up in onCreate before the activity is torn down.
        UmengHelper.release()
        super.onDestroy()
    }

    override fun onPause() {
        // Paired with the call in onResume, so each resume/pause cycle calls register and then unregister exactly
        // once.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 1000 is handled, and only the first grant result is inspected to pick
        // the analytics event.
        when (requestCode) {
            1000 -> {
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    MobclickAgent.onEvent(this, "denied_write_external")
                } else {
                    MobclickAgent.onEvent(this, "granted_write_external")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)

        // 已设置锁屏类型时才显示取消按钮
        if (LedScreenConfig.getLockScreenType(this) != LedScreenConfig.LockScreenType.None) {
            cancelLockScreenButton!!.visibility = View.VISIBLE
        } else {
            cancelLockScreenButton!!.visibility = View.GONE
        }
    }
}
