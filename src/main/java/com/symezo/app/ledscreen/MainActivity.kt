/*
 * Hosts an LED text editor: a text field and a live LEDScreenSurfaceView preview driven by one
 * stored LedConfig, plus settings fragments that edit that same config object. Every edit is
 * copied onto the preview and, through pushLedText, onto the LED view inside floating window slot
 * 0 when that window exists. Saving a GIF runs on a worker thread: startEncoding sets the shared
 * recording and cancelRequested flags, then startEncodingGif installs a per-frame listener on the
 * preview that feeds an encoder until the animation finishes or a cancel is seen. onCreate must
 * fill every lateinit view and config field before the setup methods run, and onPause writes the
 * config back to the database.
 */
package com.symezo.app.ledscreen

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import app.common.EdgeToEdgeActivity
import app.common.LayoutIds
import app.common.StringRes
import app.common.ViewIds
import app.art.settings.ColorPickerFragment
import app.art.settings.DefaultFragment
import app.art.settings.PrideRelFragment
import floatview.FloatView
import floatview.FloatViewManager
import app.init.LedDbHelper
import app.priderel.gradient.ColorUtils
import app.priderel.gradient.DialogHelper
import app.priderel.model.BrightnessPrefs
import app.priderel.model.DataId
import app.priderel.model.FloatViewData
import app.priderel.model.LedConfig
import dialogs2.GifShareDialog

import com.symezo.app.ledscreen.views.LEDScreenSurfaceView
import com.umeng.analytics.MobclickAgent
import com.waynejo.androidndkgif.GifEncoder

import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : EdgeToEdgeActivity() {
    private lateinit var editText: EditText
    private lateinit var ledScreenView: LEDScreenSurfaceView
    private lateinit var segmentedControl: RadioGroup
    private lateinit var saveImageButton: Button
    /**
     * The single config object for this screen; both settings fragments receive this same
     * instance, so their edits and the text watcher's updates all land here and saveLedText
     * persists them.
     */
    private lateinit var ledText: LedConfig
    private var launchCount = 0
    private lateinit var basicSettingsFragment: PrideRelFragment
    private lateinit var colorFragment: ColorPickerFragment
    private var thirdFragment: DefaultFragment? = null
    /**
     * Written on the UI thread by the save button and read on the rendering side by the frame
     * listener; recording is true from the tap until encoding finishes, is cancelled or fails.
     */
    private var recording = false
    /**
     * Checked once per rendered frame while encoding, so a cancel takes effect at the next frame
     * rather than immediately.
     */
    private var cancelRequested = false

    /**
     * Second-level timestamps keep GIF names distinct, but two saves within the same second
     * produce the same file name.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HHmmss")

    /**
     * One shared instance is registered on the overlay in onCreate and showOverlay and removed in
     * onDestroy, so removal matches the earlier registrations; any overlay state change hides the
     * overlay controls in the basic settings fragment.
     */
    private val stateListener = FloatView.Listener { _ -> basicSettingsFragment.hideFloatViewControls() }

    /**
     * enableEditing and disableEditing are a pair that lock the preview and editor and show or
     * hide the loading cover; both touch views, so they run on the UI thread.
     */
    private fun enableEditing() {
        ledScreenView.isClickable = true
        editText.isEnabled = true
        findViewById<View>(ViewIds.loadingView).visibility = View.GONE
    }

    private fun disableEditing() {
        ledScreenView.isClickable = false
        editText.isEnabled = false
        findViewById<View>(ViewIds.loadingView).visibility = View.VISIBLE
    }

    /**
     * Runs on the worker thread started by startEncoding, so UI changes are posted. The method
     * only prepares the encoder and attaches the listener; the actual encoding then happens inside
     * the preview's update callbacks.
     */
    private fun startEncodingGif() {
        runOnUiThread { disableEditing() }

        // The animation is restarted so the GIF begins at its first frame and the progress value
        // counts from the start.
        ledScreenView.restartAnimation()

        try {
            val fileName = "LED-" + dateFormat.format(Date()) + ".gif"
            val imageFile = File(LedScreenConfig.getPicturesFolder(this@MainActivity), fileName)
            val path = imageFile.absolutePath

            // The encoder is sized from the preview's backing bitmap, the same bitmaps later
            // passed in as frames, so every frame matches the GIF dimensions.
            val width = ledScreenView.getBackendBitmap().width
            val height = ledScreenView.getBackendBitmap().height
            val encoder = GifEncoder()
            encoder.init(width, height, path, GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST)

            // Each rendered frame is handed in here; one frame is written per 100 ms of animation
            ledScreenView.onUpdateListener = object : LEDScreenSurfaceView.OnUpdateListener {
                // These counters live in this listener object, so each recording starts from zero.
                private var frameCount = 0
                private var elapsed = 0L
                // Called for each rendered frame with the milliseconds since the previous frame, a
                // progress value and whether the animation has ended; cancellation is checked
                // first, then frame throttling, then completion.
                override fun onUpdate(frame: Bitmap?, interval: Long, progress: Int, finished: Boolean) {
                    frameCount++
                    elapsed += interval
                    Log.d(TAG, "encode gif $frameCount progress $progress interval $interval")
                    // Cancel path: closes the encoder, clears recording, deletes the partial file
                    // and detaches the listener so no later frame reaches the closed encoder,
                    // resets the view's step to 1, then restores the UI.
                    if (isCancelRequested(this@MainActivity)) {
                        encoder.close()
                        setRecording(this@MainActivity, false)
                        val f = File(path)
                        if (f.exists()) f.delete()
                        (getLedScreenView(this@MainActivity)).onUpdateListener = null
                        (getLedScreenView(this@MainActivity)).step = 1
                        this@MainActivity.runOnUiThread { onCancelled(this@MainActivity) }
                        return
                    }

                    if (!finished) {
                        // Frames are kept only once at least 100 ms has built up. With 40 ms
                        // frames, elapsed goes 40, 80, 120; the third frame is written with a 100
                        // ms delay and elapsed drops to 0, so the extra 20 ms is not carried over.
                        if (elapsed >= 100) {
                            elapsed = 0
                            encoder.encodeFrame(frame, 100)
                            this@MainActivity.runOnUiThread { onProgress(this@MainActivity, progress) }
                        }
                        return
                    }

                    // On the final callback the encoder is closed before the path is handed on, so
                    // the share dialog receives a complete file; the final frame itself is not
                    // encoded.
                    encoder.close()
                    setRecording(this@MainActivity, false)
                    (getLedScreenView(this@MainActivity)).onUpdateListener = null
                    this@MainActivity.runOnUiThread { onFinished(this@MainActivity, path) }
                }

                // Runs on the UI thread; restores the button label and editing and reports the
                // cancel.
                private fun onCancelled(activity: MainActivity) {
                    (getSaveImageButton(activity)).setText(StringRes.saveGif)
                    enableEditing(activity)
                    Toast.makeText(activity, StringRes.gifCancelled, Toast.LENGTH_SHORT).show()
                }

                // Shows the progress number inside the button label while encoding continues.
                private fun onProgress(activity: MainActivity, progress: Int) {
                    (getSaveImageButton(activity)).setText(activity.getString(StringRes.savingGifProgress, progress))
                }

                // Restores the UI, then registers the file with the media store and opens the
                // share dialog through showSavedGif.
                private fun onFinished(activity: MainActivity, path: String) {
                    (getSaveImageButton(activity)).setText(StringRes.saveGif)
                    enableEditing(activity)
                    showSavedGif(activity, File(path))
                    Toast.makeText(activity, activity.getString(StringRes.gifSavedTo) + path, Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            recording = false
            runOnUiThread { enableEditing() }
        }
    }

    /**
     * Pads the root view by the combined system bar, display cutout and keyboard insets and
     * returns CONSUMED, so child views do not apply the same insets again.
     */
    private fun setupInsets() {
        val root = findViewById<View>(ViewIds.rootLayout)
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val navInsetsType =
                WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.displayCutout() or
                        WindowInsetsCompat.Type.ime()
            val navInsets = insets.getInsets(navInsetsType)
            Log.d(TAG, "navigationBarsInsets = $navInsets")
            root.setPadding(navInsets.left, navInsets.top, navInsets.right, navInsets.bottom)
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun saveLedText() {
        // An id of -1 marks a config that is not yet stored; it is inserted only when its text is
        // non-empty, while an already stored config is always updated, even with empty text.
        if (ledText.id == -1) {
            if (!TextUtils.isEmpty(ledText.text)) {
                LedDbHelper.obtain(this).saveLedText(ledText)
            }
        } else {
            LedDbHelper.obtain(this).updateLedText(ledText)
        }
    }

    /**
     * The stored text is set before the watcher is attached, so this initial fill does not trigger
     * a push to the overlay.
     */
    private fun setupEditor() {
        editText.setText(ledText.text)
        ledScreenView.setOnClickListener { v -> onPreviewClick(this, v) }

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Each keystroke updates the preview, the shared config and the overlay view, in that
            // order.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                ledScreenView.text = s.toString()
                getLedText(this@MainActivity).updateText(s.toString())
                pushLedText(getLedText(this@MainActivity))
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * Copies every display field of the config onto the preview view. It is run once from
     * onCreate; later changes come through the fragments, which hold the same view.
     */
    private fun applyTextSettings() {
        ledScreenView.text = ledText.text
        ledScreenView.interval = ledText.speed
        ledScreenView.resolution = ledText.resolution
        val orientations = LEDScreenSurfaceView.Orientation.entries.toTypedArray()
        // The stored orientation is used as an index into the enum entries, so it must lie within
        // the entry count or this line throws.
        ledScreenView.orientation = orientations[ledText.orientation]
        ledScreenView.bgColor = ledText.bgColor
        ledScreenView.foregroundColor = ledText.fontColor
        ledScreenView.antiAlias = ledText.antiAlias
        ledScreenView.textSize = ledText.textSize
        ledScreenView.blurRadius = ledText.blurRadius
        ledScreenView.neonMode = ledText.neonMode
        ledScreenView.singleRowMode = ledText.singleRow
        ledScreenView.changeRowInterval = ledText.changeRowInterval
        val types = LEDScreenSurfaceView.PointType.entries.toTypedArray()
        // The shape is matched by its code; if no entry matches, pointType keeps its previous
        // value.
        for (t in types) {
            if (t.code == ledText.shape) ledScreenView.pointType = t
        }
        ledScreenView.flash = ledText.flash
        ledScreenView.gradientMode = ledText.isGradient
        // Builds the gradient colour list from the config's start and end colours and its
        // long-gradient flag.
        ledScreenView.colors = ColorUtils.generateGradient(ledText.startColor, ledText.endColor, ledText.isLongGradient)
    }

    private fun setupSaveButton() {
        saveImageButton.setOnClickListener { v -> onSaveClick(this, v) }
    }

    private fun setupSegmentedControl() {
        // The button is checked before the listener is attached, so this initial check does not
        // start a fragment transaction; onCreate commits the basic fragment itself.
        segmentedControl.check(ViewIds.basicSettingsButton)
        segmentedControl.setOnCheckedChangeListener { group, id -> onSegmentChanged(this, group, id) }
    }

    private fun showSavedGif(file: File?) {
        // A null or missing file returns silently, with no scan and no dialog.
        if (file == null || !file.exists()) return
        LedScreenConfig.scanMediaFile(this@MainActivity, file)
        val dialog = GifShareDialog()
        val args = Bundle()
        // The share dialog reads the file path from the "gif_path" argument.
        args.putString("gif_path", file.absolutePath)
        dialog.setArguments(args)
        dialog.replaceAndShow(this@MainActivity)
    }

    fun hideOverlay() {
        // Slot 0 is the only overlay slot this activity uses.
        val fv = FloatViewManager.getView(0)
        fv?.hide()
    }

    /**
     * Each call builds a fresh LED view as overlay content and reuses or creates the window in
     * slot 0. Before Android M the window is shown directly; from M on, a missing draw-over-apps
     * permission leads to a dialog that opens the system settings with request code 0, and
     * onActivityResult then calls this method again.
     */
    fun showOverlay() {
        val contentView = LEDScreenSurfaceView(this@MainActivity)
        var fv = FloatViewManager.getView(0)
        if (fv == null) {
            fv = FloatViewManager.createView(0, this@MainActivity)
        }
        fv.addListener(stateListener)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The window is placed at x 0, y 300, with the preview's width and half its height,
            // and settings are pushed only after the content view is attached.
            fv.show(
                contentView,
                0,
                300,
                ledScreenView.width,
                ledScreenView.height / 2
            )
            pushLedText(ledText)

            // Without VIP access the overlay is still shown, but the unlock dialog appears on top
            // of it; onPause hides it again for these users.
            if (!LedScreenConfig.hasVipAccess(this@MainActivity)) {
                val message = this@MainActivity.resources.getString(StringRes.floatWindowVipOnly)
                DialogHelper.showUnlockDialog(this@MainActivity, message)
            }
        } else {
            if (!Settings.canDrawOverlays(this@MainActivity)) {
                val builder = AlertDialog.Builder(this@MainActivity)
                builder.setMessage(StringRes.overlayPermissionMessage)
                builder.setNegativeButton(
                    StringRes.cancel
                ) { di, which -> dismissDialog(di, which) }
                builder.setPositiveButton(
                    StringRes.goToSettings
                ) { di, which -> requestOverlayPermission(this@MainActivity, di, which) }
                val dialog = builder.create()
                dialog.show()
            } else {
                fv.show(
                    contentView,
                    0,
                    300,
                    ledScreenView.width,
                    ledScreenView.height / 2
                )
                pushLedText(ledText)

                if (!LedScreenConfig.hasVipAccess(this@MainActivity)) {
                    val message = this@MainActivity.resources.getString(StringRes.floatWindowVipOnly)
                    DialogHelper.showUnlockDialog(this@MainActivity, message)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d("eleven", "onActivityResult request code=$requestCode")
        // Request code 0 is the overlay permission request; showOverlay runs whatever the result
        // code is and checks the permission again itself.
        if (requestCode == 0) {
            showOverlay()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityMain)
        setupInsets()
        // The launch count is read from the brightness preferences file and defaults to 1 when
        // absent.
        val sp = getSharedPreferences(BrightnessPrefs.prefsName, MODE_PRIVATE)
        launchCount = sp.getInt("launch_count", 1)

        editText = findViewById<View>(ViewIds.editText) as EditText
        ledScreenView = findViewById<View>(ViewIds.ledScreenView) as LEDScreenSurfaceView
        segmentedControl = findViewById<View>(ViewIds.segmentedControl) as RadioGroup
        saveImageButton = findViewById<View>(ViewIds.saveImageButton) as Button
        // Only the first stored config is used; start and end colours still at zero are replaced
        // with fixed defaults before the view is configured.
        val ledTextList = LedDbHelper.obtain(this).allLedText
        if (ledTextList != null && ledTextList.size != 0) {
            ledText = ledTextList[0]
            Log.e(TAG, "LEDText is " + ledText.text!!)
            if (ledText.startColor == 0) ledText.startColor = Color.parseColor("#1CD2FF")
            if (ledText.endColor == 0) ledText.endColor = Color.parseColor("#FFBE68")
        } else {
            Log.e(TAG, "mLEDText is null")
            // With no stored config, a default one comes from the database helper; its id decides
            // later whether saveLedText inserts or updates it.
            ledText = LedDbHelper.obtain(this).createDefaultLedText()
        }

        // These setup calls need the view fields and ledText above to be assigned first, because
        // they dereference lateinit properties.
        setupEditor()
        applyTextSettings()
        setupSegmentedControl()
        setupSaveButton()

        basicSettingsFragment = PrideRelFragment()
        basicSettingsFragment.ledConfig = ledText
        basicSettingsFragment.ledScreenView = ledScreenView
        // Changes made in the basic settings fragment are forwarded to the overlay through
        // pushLedText.
        basicSettingsFragment.configChangeListener = { config ->
            pushLedText(this@MainActivity, config)
        }

        colorFragment = ColorPickerFragment()
        colorFragment.colorState = ledText
        colorFragment.ledScreen = ledScreenView
        // Created here but not attached; the segment handler switches only between the basic and
        // colour fragments.
        thirdFragment = DefaultFragment()

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(ViewIds.fragmentContainer, basicSettingsFragment)
        transaction.commit()

        // An overlay can outlive an earlier instance of this activity, so the listener is
        // registered on it again here.
        val fv1 = FloatViewManager.getView(0)
        if (fv1 != null) {
            fv1.addListener(stateListener)
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Setting the cancel flag makes any running GIF encode stop at its next frame and delete
        // its partial file.
        cancelRequested = true

        val fv = FloatViewManager.getView(0)
        if (fv != null) {
            fv.removeListener(stateListener)
        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // The config is saved on every pause, so leaving the screen keeps the edits.
        saveLedText()
        MobclickAgent.onPause(this)
        val map = HashMap<String, String>()
        // The analytics event records the text, resolution, speed, one of two orientation labels
        // chosen by whether orientation is 0, and one of two anti-alias labels; the text is
        // force-unwrapped, so a null text throws here.
        map.put("Text", ledText.text!!)
        map.put("Resolution", ledText.resolution.toString() + "")
        map.put("Orientation", if (ledText.orientation == 0) "向右" else "向左")
        map.put("Speed", ledText.speed.toString() + "")
        map.put("AntiAlias", if (ledText.antiAlias) "开" else "关")
        MobclickAgent.onEvent(this, "ledtext", map)

        // For users without VIP access the overlay is hidden whenever this screen pauses.
        if (!LedScreenConfig.hasVipAccess(this@MainActivity)) {
            if (FloatViewManager.getView(0) != null) {
                hideOverlay()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * Once the window has focus, the preview is widened to the screen's long-to-short side ratio
     * times its own height. A zero screen size skips this, and a preview not yet laid out defers
     * the work to adjustViewWidth with a post.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            val size = Point()
            wm.defaultDisplay.getSize(size)

            if (size.x == 0 || size.y == 0) {
                Log.w(TAG, "Screen size is zero, skip width adjustment")
                return
            }

            val ledScreenHeight = ledScreenView.height
            if (ledScreenHeight <= 0) {
                ledScreenView.post { adjustViewWidth(this@MainActivity, size) }
                return
            }

            // Widen the preview so its aspect ratio matches the screen's
            val desiredWidth = ((if (size.x > size.y)
                size.x.toFloat() / size.y
            else
                size.y.toFloat() / size.x) * ledScreenHeight).toInt()

            // A width of at least 1 keeps a tiny height from producing a zero or negative layout
            // width.
            val width = desiredWidth.coerceAtLeast(1)

            val layoutParams = ledScreenView.layoutParams
            // Layout params are reassigned only when the width changes, so repeated focus changes
            // do not request another layout.
            if (layoutParams.width != width) {
                layoutParams.width = width
                ledScreenView.layoutParams = layoutParams
            }
            ledScreenView.visibility = View.VISIBLE
        }
    }

    // Mirrors the settings onto the floating window's LED view, if one exists
    fun pushLedText(ledText: LedConfig) {
        // Nothing happens when slot 0 holds no window or the window has no content view.
        val fv = FloatViewManager.getView(0)
        val ledScreenView = if (fv != null) (fv.contentView as LEDScreenSurfaceView?) else null
        if (ledScreenView != null) {
            ledScreenView.text = ledText.text
            ledScreenView.interval = ledText.speed
            ledScreenView.resolution = ledText.resolution
            val orientations = LEDScreenSurfaceView.Orientation.entries.toTypedArray()
            ledScreenView.orientation = orientations[ledText.orientation]
            ledScreenView.bgColor = ledText.bgColor
            ledScreenView.foregroundColor = ledText.fontColor
            ledScreenView.antiAlias = ledText.antiAlias
            ledScreenView.textSize = ledText.textSize
            ledScreenView.blurRadius = ledText.blurRadius
            ledScreenView.neonMode = ledText.neonMode

            // Same shape lookup as applyTextSettings: the entry whose code matches wins, and with
            // no match the current point type stays.
            val types = LEDScreenSurfaceView.PointType.entries.toTypedArray()
            var i = 0
            val len = types.size
            while (i < len) {
                val t = types[i]
                if (t.code == ledText.shape) ledScreenView.pointType = t
                i += 1
            }
            ledScreenView.flash = ledText.flash
            // Colour cycling follows the setting, using the preset lists from the basic settings
            // fragment.
            if (ledText.changeColorEnable) {
                ledScreenView.setColorCycle(
                    ledText.changeColorInterval,
                    basicSettingsFragment.presetColors,
                    basicSettingsFragment.presetBgColors
                )
            } else ledScreenView.stopColorCycle()

            ledScreenView.singleRowMode = ledText.singleRow
            ledScreenView.changeRowInterval = ledText.changeRowInterval
            ledScreenView.gradientMode = ledText.isGradient
            ledScreenView.colors = ColorUtils.generateGradient(this.ledText.startColor, this.ledText.endColor, this.ledText.isLongGradient)
            // The overlay's background and font alpha come from separately stored float-view data
            // rather than from the LedConfig.
            val floatViewData = FloatViewData.load(
                ledScreenView.getContext(),
                DataId.LedDataId()
            )
            ledScreenView.bgAlpha = floatViewData.bgAlpha
            ledScreenView.fontAlpha = floatViewData.fontAlpha
        }
    }

    companion object {
        private val TAG: String = MainActivity::class.java.getSimpleName()

        /**
         * These companion helpers forward to private members of the given activity so the lambdas
         * and the frame listener can reach them.
         */
        private fun enableEditing(activity: MainActivity) {
            activity.enableEditing()
        }

        private fun isCancelRequested(activity: MainActivity): Boolean {
            return activity.cancelRequested
        }

        private fun getLedScreenView(activity: MainActivity): LEDScreenSurfaceView {
            return activity.ledScreenView
        }

        private fun getLedText(activity: MainActivity): LedConfig {
            return activity.ledText
        }

        private fun getSaveImageButton(activity: MainActivity): Button {
            return activity.saveImageButton
        }

        private fun setRecording(activity: MainActivity, b: Boolean) {
            activity.recording = b
        }

        private fun showSavedGif(activity: MainActivity, file: File?) {
            activity.showSavedGif(file)
        }

        private fun pushLedText(activity: MainActivity, ledText: LedConfig): Unit {
            activity.pushLedText(ledText)
        }

        /**
         * Runs after layout through post and applies the same width calculation as
         * onWindowFocusChanged; if the height is still zero it gives up instead of posting again.
         */
        private fun adjustViewWidth(activity: MainActivity, size: Point) {
            val ledScreenHeight = activity.ledScreenView.height
            if (ledScreenHeight <= 0) {
                Log.w(TAG, "LED view height still zero, skip width adjustment")
                return
            }

            val desiredWidth = ((if (size.x > size.y)
                size.x.toFloat() / size.y
            else
                size.y.toFloat() / size.x) * ledScreenHeight).toInt()

            val width = desiredWidth.coerceAtLeast(1)

            val layoutParams = activity.ledScreenView.layoutParams
            if (layoutParams.width != width) {
                layoutParams.width = width
                activity.ledScreenView.layoutParams = layoutParams
            }
            activity.ledScreenView.visibility = View.VISIBLE
        }

        /**
         * The config is saved first so the full-screen activity can load it by the id put in the
         * intent. Empty text only shows a hint, and gradient or single-row mode without VIP access
         * opens the unlock dialog instead of navigating.
         */
        private fun onPreviewClick(activity: MainActivity, view: View?) {
            activity.saveLedText()

            val text = activity.editText.text.toString()
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(activity, activity.getString(StringRes.emptyTextHint), Toast.LENGTH_SHORT)
                    .show()
                return
            }
            if (activity.ledText.isGradient && !LedScreenConfig.hasVipAccess(activity)) {
                val message = activity.resources.getString(StringRes.gradientVipOnly)
                DialogHelper.showUnlockDialog(activity, message)
                return
            }
            if (activity.ledText.singleRow && !LedScreenConfig.hasVipAccess(activity)) {
                val message = activity.resources.getString(StringRes.singleRowVipOnly)
                DialogHelper.showUnlockDialog(activity, message)
                return
            }
            val intent = Intent(activity, LEDScreenActivity::class.java)
            intent.putExtra(
                LedScreenConfig.ledTextIdExtra,
                activity.ledText.id
            )
            activity.startActivity(intent)
        }

        // A second tap while recording cancels the running encode
        private fun onSaveClick(activity: MainActivity, v: View?) {
            if (activity.recording) {
                activity.cancelRequested = true
                return
            }
            // The analytics event is sent only for taps that start a recording, not for cancelling
            // taps.
            MobclickAgent.onEvent(activity, "GIF_LED")
            startEncoding(activity)
        }

        private fun startEncoding(activity: MainActivity) {
            // The flags are reset before encoding, so a cancel from an earlier run does not abort
            // this one. They are set before the thread starts, so a quick second tap cancels.
            activity.recording = true
            activity.cancelRequested = false
            // Encoding is started on a plain new thread; the frame listener it installs then runs
            // on whatever thread the preview calls it from.
            Thread {
                activity.startEncodingGif()
            }.start()
        }

        private fun onSegmentChanged(activity: MainActivity, group: RadioGroup?, id: Int) {
            val fm = activity.supportFragmentManager
            val ft = fm.beginTransaction()
            // Any other checked id commits an empty transaction, leaving the current fragment in
            // place.
            if (id == ViewIds.basicSettingsButton) {
                ft.replace(ViewIds.fragmentContainer, activity.basicSettingsFragment)
            } else if (id == ViewIds.colorSettingsButton) {
                ft.replace(ViewIds.fragmentContainer, activity.colorFragment)
            }
            ft.commit()
        }

        private fun dismissDialog(di: DialogInterface, which: Int) {
            di.dismiss()
        }

        /**
         * Opens the system overlay permission screen for this package; request code 0 is matched
         * in onActivityResult.
         */
        private fun requestOverlayPermission(activity: MainActivity, di: DialogInterface, which: Int) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${activity.packageName}")
            )
            activity.startActivityForResult(intent, 0)
        }
    }
}
