/*
 * Shows a scrolling preview of the selected art on a surface view, switches the lower area between
 * a list fragment and a settings fragment, and opens the editor or the full-screen player. It
 * exports the preview on a worker thread, as a PNG when paused or as a GIF when scrolling, and can
 * mirror the preview into floating window 2. Settings come from shared preferences in onCreate and
 * are written back in onPause. Each settings callback updates the surface view first and then
 * calls refreshFloatWindow, which copies that state to the floating view. The encoding and
 * cancelRequested flags link the button tap, the worker thread and the surface view's per-frame
 * callback.
 */
package com.symezo.app.ledscreen

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioGroup
import android.widget.Toast

import app.art.settings.ArtListFragment
import app.art.settings.ArtSettingsFragment
import app.common.DrawableIds
import app.common.EdgeToEdgeActivity
import app.common.LayoutIds
import app.common.StringRes
import app.common.ViewIds
import app.init.LedDbHelper
import app.priderel.gradient.DialogHelper
import app.priderel.model.ArtData
import app.priderel.model.BorderMarqueeData

import com.symezo.app.ledscreen.views.ArtPlaySurfaceView
import com.umeng.analytics.MobclickAgent
import com.waynejo.androidndkgif.GifEncoder

import dialogs2.GifShareDialog

import floatview.FloatView
import floatview.FloatViewManager

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as the click listener for the list fragment and the change listener for the settings
 * fragment, so both fragments report back to this activity.
 */
class ArtListActivity : EdgeToEdgeActivity(), ArtListFragment.OnArtClickListener, ArtSettingsFragment.ArtSettingsListener {

    /**
     * prefsName, speedKey and scrollKey are public; the other keys are private to this class.
     */
    companion object {
        val prefsName = "ArtSettings"
        private val canvasSizeKey = "canvas_size"
        private val orientationKey = "orientation"
        val speedKey = "speed"
        val scrollKey = "scroll"
        private val TAG = ArtListActivity::class.java.simpleName
        /**
         * Scales both axes by size / height, so the result is exactly size pixels tall and keeps
         * its aspect ratio. For example, an 800x1000 image with size 384 uses a factor of 0.384
         * and comes out about 307x384. The source bitmap is left for the caller to recycle.
         */
        fun scaleBitmap(bitmap: Bitmap, size: Int): Bitmap {
            val matrix = Matrix()
            val scaleW = 1.0f * size / (bitmap.height * 1.0f)
            matrix.postScale(scaleW, scaleW)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }

    private lateinit var mArtPlaySurfaceView: ArtPlaySurfaceView
    private var newArtButton: Button? = null
    private var editArtButton: Button? = null
    private var modeGroup: RadioGroup? = null
    /**
     * Holds the art currently shown. It stays null until loadLastArt, a list selection or an
     * editor result sets it, and the edit and play clicks do nothing while it is null.
     */
    private var artData: ArtData? = null
    private var gifButton: Button? = null
    private var listFragment: ArtListFragment? = null
    private var settingsFragment: ArtSettingsFragment? = null

    private var prefs: SharedPreferences? = null
    /**
     * These four values mirror the preferences. They are changed by the settings callbacks and
     * saved in onPause.
     */
    private var canvasSize: Int = 0
    private var orientation: Int = 0
    private var speed: Int = 0
    private var scroll: Boolean = false
    private var borderMarquee: BorderMarqueeData? = null

    /**
     * Set on the UI thread when an export starts, and cleared by the worker thread or by the frame
     * callback when the export ends, fails or is cancelled. While it is true, a GIF button tap
     * cancels the export instead of starting another one.
     */
    private var encoding = false
    /**
     * Read at the start of each GIF frame callback. It is set by a second GIF tap or by onDestroy,
     * and cleared when a new export starts.
     */
    private var cancelRequested: Boolean = false

    /**
     * The timestamp has one-second resolution, so two exports started within the same second get
     * the same file name.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HHmmss")

    /**
     * When the user closes the floating window, the settings switch is turned back off. The same
     * listener object is removed in onDestroy.
     */
    private val floatListener = object : FloatView.Listener{
        override fun onClosed(floatWindow: FloatView?) {
            settingsFragment!!.resetShowOnFloatSwitch()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")

        setContentView(LayoutIds.activityArtList)
        handleWindowInsetsById(ViewIds.rootLayout)
        mArtPlaySurfaceView = findViewById<View>(ViewIds.artPlaySurfaceView) as ArtPlaySurfaceView
        newArtButton = findViewById<View>(ViewIds.newArtButton) as Button
        editArtButton = findViewById<View>(ViewIds.editArtButton) as Button
        modeGroup = findViewById<View>(ViewIds.modeRadioGroup) as RadioGroup
        gifButton = findViewById<Button>(ViewIds.gifButton)

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // Defaults on first launch are canvas size 2, orientation 0, speed 10 and scrolling on.
        canvasSize = prefs!!.getInt(canvasSizeKey, 2)
        orientation = prefs!!.getInt(orientationKey, 0)
        speed = prefs!!.getInt(speedKey, 10)
        scroll = prefs!!.getBoolean(scrollKey, true)
        mArtPlaySurfaceView.stepLength = speed
        mArtPlaySurfaceView.setScroll(scroll)
        // 边框流水特效
        borderMarquee = BorderMarqueeData.loadArtScroll(this)
        // With the marquee enabled, the background resource is cleared so that the effect is drawn
        // without the default background.
        if (borderMarquee!!.enabled) {
            mArtPlaySurfaceView.setBackgroundResource(0)
        }
        mArtPlaySurfaceView.setBorderMarqueeData(BorderMarqueeData.loadArtScroll(this))

        // Both fragments are created once and reused each time the radio group switches, so the
        // settings fragment keeps the values set here.
        listFragment = ArtListFragment()
        listFragment!!.setListener(this)
        settingsFragment = ArtSettingsFragment()
        settingsFragment!!.canvasSize = canvasSize
        settingsFragment!!.orientation = orientation
        settingsFragment!!.scrollEnabled = scroll
        settingsFragment!!.speed = speed
        settingsFragment!!.listener = this
        // setupModeGroup checks the list radio before it attaches its listener, so that check
        // starts no transaction. The transaction below is what first shows the list.
        setupModeGroup()
        setupClickListeners()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(ViewIds.fragmentContainer, listFragment!!)
        transaction.commit()

        // Runs after the views exist, because it writes the thumbnail into the surface view.
        loadLastArt()
        setupGifButton()
        Log.d(TAG, "onCreate finished")
    }

    /**
     * Both editor launches use request code 0, so onActivityResult handles new and edited art the
     * same way. New art is described only by canvasSize, while an edit passes the whole ArtData.
     */
    private fun setupClickListeners() {
        newArtButton!!.setOnClickListener(View.OnClickListener {
            if(!isReady()){
                return@OnClickListener
            }
            val intent = Intent(this, ArtBoardActivity::class.java)
            intent.putExtra("canvasSize", canvasSize)
            startActivityForResult(intent, 0)
        })
        editArtButton!!.setOnClickListener(View.OnClickListener {
            if (artData == null) {
                return@OnClickListener
            }
            if (!isReady()) {
                return@OnClickListener
            }
            val intent = Intent(this, ArtBoardActivity::class.java)
            intent.putExtra("artData", artData)
            startActivityForResult(intent, 0)
        })
        // Tapping the preview opens the player with the current speed and scroll flag. The player
        // is blocked only when the marquee is on and there is no VIP access.
        mArtPlaySurfaceView.setOnClickListener(View.OnClickListener {
            if (artData == null) {
                return@OnClickListener
            }
            // 未解锁时不允许使用边框流水特效
            val borderMarquee = borderMarquee
            if (borderMarquee != null) {
                val enabled = borderMarquee.enabled
                if (enabled && !LedScreenConfig.hasVipAccess(this)) {
                    DialogHelper.showUnlockDialog(this,
                        resources.getString(StringRes.borderMarqueeLocked))
                    return@OnClickListener
                }
            }
            val intent = Intent(this, ArtPlayActivity::class.java)
            intent.putExtra("artData", artData)
            intent.putExtra("speed", speed)
            intent.putExtra("scroll", scroll)
            startActivity(intent)
        })
    }

    /**
     * Both loading helpers touch views, so encodeAndSave always reaches them through
     * runOnUiThread. hideLoading is the only call that enables the controls again.
     */
    private fun showLoading() {
        mArtPlaySurfaceView.isClickable = false
        findViewById<View>(ViewIds.loadingView).visibility = View.VISIBLE
        newArtButton!!.isEnabled = false
        editArtButton!!.isEnabled = false
        modeGroup!!.isEnabled = false
    }

    private fun hideLoading() {
        mArtPlaySurfaceView.isClickable = true
        findViewById<View>(ViewIds.loadingView).visibility = View.GONE
        newArtButton!!.isEnabled = true
        editArtButton!!.isEnabled = true
        modeGroup!!.isEnabled = true
    }

    /**
     * Runs on the thread started by setupGifButton. When the preview is paused, it writes one PNG
     * to the app folder and returns. When it is scrolling, it only sets up the encoder and a frame
     * listener and then returns; the GIF is then written frame by frame from the surface view's
     * callbacks.
     */
    private fun encodeAndSave() {
        runOnUiThread { this.showLoading() }
        if (!mArtPlaySurfaceView.isScrolling) {//暂停状态只保存bitmap为图片
            try {
                val picName = "ArtScroll-" + dateFormat.format(Date()) + ".png"
                val picPath = File(LedScreenConfig.getAppFolder(this@ArtListActivity), picName).absolutePath
                val fileOutputStream = FileOutputStream(picPath)
                // The scroll is reset before the backend bitmap is captured, so the PNG shows the
                // art from its starting position.
                mArtPlaySurfaceView.resetScroll()
                mArtPlaySurfaceView.getBackendBitmap().compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
                encoding = false
                mArtPlaySurfaceView.onUpdateListener  = null
                runOnUiThread {
                    gifButton!!.setText(StringRes.saveGif)
                    hideLoading()
                    showPreview(File(picPath))
                    Toast.makeText(
                        this@ArtListActivity,
                        getString(StringRes.savedTo) + picPath,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // The return skips the failure cleanup below, which is needed only when the write
                // throws.
                return;
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The PNG could not be written: the screen is released, and nothing is recorded.
            encoding = false
            runOnUiThread { hideLoading() }
            return
        }
        // 播放状态才保存成gif动画
        try {
            val gifName = "ArtScroll-" + dateFormat.format(Date()) + ".gif"
            // GIFs go to the pictures folder, while PNGs go to the app folder.
            val gifPath = File(LedScreenConfig.getPicturesFolder(this@ArtListActivity), gifName).absolutePath
            val width = mArtPlaySurfaceView.width
            val height = mArtPlaySurfaceView.height
            val encoder = GifEncoder()
            if (mArtPlaySurfaceView.isScrolling) {
                encoder.init(width, height, gifPath, GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST)
            }
            // The scroll is reset before the listener is attached, so the first frame the encoder
            // receives is from the start of the animation.
            mArtPlaySurfaceView.resetScroll()
            // This listener stays attached across many frames, so frameCount and timeCount keep
            // counting from one call to the next. It removes itself on cancel or when finished,
            // which ends the export.
            mArtPlaySurfaceView.onUpdateListener = object : ArtPlaySurfaceView.OnUpdateListener{
                private var frameCount: Int = 0
                private var timeCount:Int = 0
                override fun onUpdate(
                    bitmap: Bitmap,
                    intervalMillis: Long,
                    progress: Int,
                    isFinished: Boolean
                ) {
                    ++frameCount
                    // Frame intervals add up until they reach 100 ms, and then one frame is
                    // encoded with a 100 ms delay. With 16 ms ticks, the seventh tick brings the
                    // total to 112, and the 12 ms left over is dropped when the counter resets to
                    // 0.
                    timeCount += intervalMillis.toInt()
                    Log.d(TAG, "encode gif ${frameCount} progress ${progress} interval ${intervalMillis}")
                    // On cancel, the encoder is closed and the partly written GIF is deleted
                    // before the UI is restored.
                    if (cancelRequested){
                        encoder.close()
                        encoding = false
                        val file = File(gifPath)
                        if (file.exists()) {
                            file.delete()
                        }
                        mArtPlaySurfaceView.onUpdateListener = null
                        this@ArtListActivity.runOnUiThread {
                            gifButton!!.setText(StringRes.saveGif)
                            hideLoading()
                            Toast.makeText(
                                this@ArtListActivity,
                                StringRes.gifCancelled,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        return
                    }
                    if (!isFinished) {
                        // 约10帧1秒
                        if (timeCount >= 100){
                            timeCount = 0
                            encoder.encodeFrame(bitmap, 100)
                            this@ArtListActivity.runOnUiThread {
                                gifButton!!.setText(getString(StringRes.gifProgress, progress))
                            }
                        }
                        return
                    }
                    // The finished flag closes the encoder so the GIF file is complete before it
                    // is previewed and shown as saved.
                    encoder.close()
                    encoding = false
                    mArtPlaySurfaceView.onUpdateListener = null
                    this@ArtListActivity.runOnUiThread {
                        gifButton!!.setText(StringRes.saveGif)
                        hideLoading()
                        showPreview(File(gifPath))
                        Toast.makeText(
                            this@ArtListActivity,
                            getString(StringRes.savedTo) + gifPath,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            // Handles failures while setting up, before any frames arrive. The flag and the
            // controls are restored so that another export can start.
            e.printStackTrace()
            encoding = false
            runOnUiThread { hideLoading() }
        }
    }

    /**
     * Shows the first art that the database returns. That art becomes the selection only if its
     * thumbnail can be built.
     */
    private fun loadLastArt() {
        val arts = LedDbHelper.obtain(this).allArts
        if (arts.size > 0) {
            val thumbnail = createThumbnail(arts[0])
            if (thumbnail != null) {
                mArtPlaySurfaceView.bitmap = thumbnail
                artData = arts[0]
                ArtData.selected = arts[0]
            }
        }
    }

    /**
     * Setting cancelRequested makes a running GIF export stop at its next frame callback and
     * delete its file.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelRequested = true
        val floatWindow = FloatViewManager.getView(2)
        floatWindow?.removeListener(floatListener)
        Log.d(TAG, "onDestroy")
    }

    /**
     * Taps do nothing while the preview has no bitmap.
     */
    private fun setupGifButton() {
        gifButton!!.setOnClickListener {
            if (mArtPlaySurfaceView.bitmap == null) return@setOnClickListener
            if (encoding) {
                cancelRequested = true
                return@setOnClickListener
            }
            // Records an analytics event once for each export started, but not for cancel taps.
            MobclickAgent.onEvent(this, "GIF_ART")
            // Set before the thread starts, so a quick second tap cancels instead of starting again.
            encoding = true
            cancelRequested = false
            Thread(Runnable {
                encodeAndSave()
            }).start()
        }
    }

    /**
     * Each checked change swaps the fragment container's content. An id other than the two radios
     * commits an empty transaction.
     */
    private fun setupModeGroup() {
        modeGroup!!.check(ViewIds.artListRadio)
        modeGroup!!.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { radioGroup, checkId ->
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            if (checkId == ViewIds.artListRadio) {
                transaction.replace(ViewIds.fragmentContainer, listFragment!!)
            } else if (checkId == ViewIds.settingsRadio) {
                transaction.replace(ViewIds.fragmentContainer, settingsFragment!!)
            }
            transaction.commit()
        })
    }

    /**
     * Registers the file with the media scanner and then opens the share dialog. PNG exports also
     * use the "gif_path" argument.
     */
    private fun showPreview(gifFile: File?) {
        if (gifFile == null || !gifFile.exists()) return
        LedScreenConfig.scanMediaFile(this, gifFile)
        val dialog = GifShareDialog()
        val bundle = Bundle()
        bundle.putString("gif_path", gifFile.absolutePath)
        dialog.arguments = bundle
        dialog.replaceAndShow(this)
    }

    /**
     * The new scroll value is kept here for the player intent and for onPause, and it is also
     * applied to the preview and the floating view.
     */
    override fun onScrollChanged(fragment: ArtSettingsFragment, scroll: Boolean) {
        this.scroll = scroll
        mArtPlaySurfaceView.setScroll(scroll)
        refreshFloatWindow()
    }

    /**
     * Does nothing unless floating window 2 exists and has content. The marquee is copied only
     * when it is not null.
     */
    private fun refreshFloatWindow() {
        val floatWindow = FloatViewManager.getView(2)
        val floatView = floatWindow?.contentView as ArtPlaySurfaceView?
        if (floatView != null) {
            floatView.bitmap = mArtPlaySurfaceView.bitmap
            floatView.stepLength = mArtPlaySurfaceView.stepLength
            floatView.setScroll(mArtPlaySurfaceView.isScrolling)
            val borderMarquee = this.borderMarquee
            if (borderMarquee != null) {
                floatView.setBorderMarqueeData(borderMarquee)
            }
        }
    }

    /**
     * Only stored. It takes effect on the next new-art launch and is saved in onPause.
     */
    override fun onCanvasSizeChanged(fragment: ArtSettingsFragment, canvasSize: Int) {
        this.canvasSize = canvasSize
    }

    /**
     * Returns true in every case, so the isReady guards in the click listeners never stop a
     * launch.
     */
    fun isReady(): Boolean{
        return true
    }

    /**
     * editorData must not be null here. An enabled marquee removes the background, and a disabled
     * one restores the default drawable.
     */
    override fun onBorderMarqueeDataChanged(
        fragment: ArtSettingsFragment,
        editorData: BorderMarqueeData?
    ) {
        this.borderMarquee = editorData
        mArtPlaySurfaceView.setBorderMarqueeData(editorData!!)
        if (editorData.enabled) {
            mArtPlaySurfaceView.setBackgroundDrawable(null)
        } else {
            mArtPlaySurfaceView.setBackgroundResource(DrawableIds.artPlayBackground)
        }
        refreshFloatWindow()
    }

    /**
     * Decodes the cached thumbnail directly instead of calling createThumbnail, so the bitmap
     * depends on thumbnailPath pointing to a readable file.
     */
    override fun onArtSelected(artData: ArtData){
        this.artData = artData
        ArtData.selected = artData
        // thumbnailPath holds the cached thumbnail, as set by createThumbnail.
        val bitmap = BitmapFactory.decodeFile(artData.thumbnailPath)
        mArtPlaySurfaceView.bitmap = bitmap
        refreshFloatWindow()
    }

    /**
     * The settings switch maps straight onto showing or hiding floating window 2.
     */
    override fun onShowOnFloatChanged(fragment: ArtSettingsFragment, showOnFloat: Boolean) {
        if (showOnFloat){
            showFloatWindow()
        }else{
            hideFloatWindow()
        }
    }

    /**
     * The speed becomes the surface view's step length. It is also passed to the player and saved
     * in onPause.
     */
    override fun onSpeedChanged(fragment: ArtSettingsFragment, speed: Int) {
        this.speed = speed
        mArtPlaySurfaceView.stepLength = speed
        refreshFloatWindow()
    }

    /**
     * Called on the UI thread from loadLastArt, onResume and onActivityResult, so decoding,
     * scaling and the file write all run there.
     */
    fun createThumbnail(artData: ArtData): Bitmap? {
        val point = Point()
        val display = window.windowManager.defaultDisplay
        display.getSize(point)
        // A stored thumbnailPath whose file still exists is used as the cached thumbnail.
        // Otherwise the full image at imagePath is decoded, scaled to one fifth of the screen
        // height, and written as a PNG. For a 1920 px tall screen, that is 384 px. The path is
        // saved back to the database so later calls read the cached file. This returns null when
        // the source image cannot be decoded.
        if (artData.thumbnailPath != null && File(artData.thumbnailPath).exists()) {
            return BitmapFactory.decodeFile(artData.thumbnailPath)
        } else {
            Log.d(TAG, "创建thumbnail")
            val bitmap = BitmapFactory.decodeFile(artData.imagePath)
                ?: return null
            val thumb = scaleBitmap(bitmap, point.y / 5)
            // The full-size source is no longer needed once the scaled copy exists, so it is
            // recycled right away.
            bitmap.recycle()

            // 缓存成文件
            val thumbnailName = "thumbnail-" + artData.name!!
            val thumbnailFile = File(LedScreenConfig.getArtFolder(this), thumbnailName)
            try {
                val fileOutputStream = FileOutputStream(thumbnailFile)
                // If the file cannot be opened, the thumbnail is still returned but the path is
                // not stored, so the next call builds it again.
                thumb.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)
                fileOutputStream.close()
                artData.thumbnailPath = thumbnailFile.absolutePath
                LedDbHelper.obtain(this).updateArt(artData)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            return thumb
        }
    }

    fun hideFloatWindow() {
        val floatWindow = FloatViewManager.getView(2)
        floatWindow?.hide()
    }

    /**
     * Code 0 comes from the editor and takes the returned ArtData as the new selection. Code 1
     * comes from the overlay permission screen, and showFloatWindow checks the permission again.
     * The result code is not checked in either case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            0 -> {
                if (data != null) {
                    val art = data.getSerializableExtra("artData") as ArtData
                    artData = art
                    ArtData.selected = art
                    mArtPlaySurfaceView.bitmap = createThumbnail(art)
                    refreshFloatWindow()
                }else{
                    Log.e(TAG, "data is null!!!!")
                }
            }
            1 -> {
                showFloatWindow()
            }
        }
    }

    /**
     * Handles request code 1000 only, and warns only when the first result was denied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1000) {
            if (grantResults.size > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "没有写入SD卡权限", Toast.LENGTH_LONG).show()
            }

        }
    }

    /**
     * Saves the four settings each time the activity pauses. The floating window is hidden here
     * when there is no VIP access, so it stays visible after leaving only for users who have
     * access.
     */
    override fun onPause() {
        super.onPause()
        val editor = prefs!!.edit()
        editor.putInt(canvasSizeKey, canvasSize)
        editor.putInt(orientationKey, orientation)
        editor.putInt(speedKey, speed)
        editor.putBoolean(scrollKey, scroll)
        editor.apply()
        MobclickAgent.onPause(this)
        val hasVipAccess = LedScreenConfig.hasVipAccess(this)
        if (!hasVipAccess){
            val floatWindow = FloatViewManager.getView(2)
            if (floatWindow != null){
                hideFloatWindow()
            }
        }
    }

    /**
     * Rebuilds the preview on each resume. This usually reads the cached thumbnail, but it
     * regenerates the thumbnail if the file is gone.
     */
    override fun onResume() {
        super.onResume()
        if (artData != null){
            mArtPlaySurfaceView.bitmap = createThumbnail(artData!!)
        }
        MobclickAgent.onResume(this)
    }

    /**
     * Widens the preview to its height times the screen's long-to-short side ratio, using the same
     * ratio in either orientation. For example, on a 1920x1080 screen a 300 px tall view becomes
     * 1920 / 1080 * 300 ≈ 533 px wide. The view is shown only after this width is set.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point()
            wm.defaultDisplay.getSize(point)
            val height = mArtPlaySurfaceView.height
            val width: Int
            width = if (point.x > point.y) (point.x * 1.0f / (point.y * 1.0f) * height).toInt() else (point.y * 1.0f / (point.x * 1.0f) * height).toInt()
            val layoutParams = mArtPlaySurfaceView.layoutParams
            layoutParams.width = width
            mArtPlaySurfaceView.layoutParams = layoutParams
            mArtPlaySurfaceView.visibility = View.VISIBLE
        }
    }

    /**
     * Creates a new surface view for each call and reuses floating window 2 if it already exists.
     * The window is placed at x 0, y 300, with the preview's width and half its height.
     * refreshFloatWindow then copies the current state into the new view. Without VIP access, the
     * window still appears, but an unlock dialog follows.
     */
    fun showFloatWindow() {
        val image: View = ArtPlaySurfaceView(this)
        var floatWindow = FloatViewManager.getView(2)
        if (floatWindow == null) {
            floatWindow = FloatViewManager.createView(2, this)
        }
        floatWindow.addListener(floatListener)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0一下直接添加悬浮窗
            floatWindow.show(image, 0, 300, mArtPlaySurfaceView.width, mArtPlaySurfaceView.height / 2)
            refreshFloatWindow()
            val hasVipAccess = LedScreenConfig.hasVipAccess(this)
            if (!hasVipAccess) {
                // 未解锁
                DialogHelper.showUnlockDialog(this, resources.getString(StringRes.floatWindowLocked))
            }
        } else {
            // 6.0以上动态申请权限
            if (!Settings.canDrawOverlays(this)) {
                // Without overlay permission, the window is not shown here. The dialog opens the
                // system settings with request code 1, and onActivityResult calls this method
                // again.
                val dialog = AlertDialog.Builder(this)
                dialog.setMessage(StringRes.overlayPermissionMessage)
                    .setNegativeButton(StringRes.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .setPositiveButton(StringRes.openSettings) { _, _ ->
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:$packageName")
                        )
                        startActivityForResult(intent, 1)
                    }
                dialog.create().show()
            } else {
                floatWindow.show(
                    image,
                    0,
                    300,
                    mArtPlaySurfaceView.width,
                    mArtPlaySurfaceView.height / 2
                )
                refreshFloatWindow()
                val hasVipAccess = LedScreenConfig.hasVipAccess(this)
                if (!hasVipAccess) {
                    // 未解锁
                    DialogHelper.showUnlockDialog(this, resources.getString(StringRes.floatWindowLocked))
                }
            }
        }
    }

}
