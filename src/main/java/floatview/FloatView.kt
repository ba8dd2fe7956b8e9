/*
 * show builds a frame with the content view filling it and a close label in its top-end corner. It
 * adds the frame as a non-focusable overlay and registers with FloatViewManager. hide removes the
 * frame, unregisters and notifies the listeners. Showing again first removes the current window
 * silently, without unregistering or notifying.
 */
package floatview

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

/**
 * One floating window above other apps (an overlay window of the WindowManager). It holds a content
 * view at x, y, width, height and a close control. While it shows,
 * FloatViewManager finds it under its id; hiding or closing it removes it from the manager first and
 * then tells every listener.
 */
class FloatView(val id: Int, context: Context) {

    fun interface Listener {
        fun onClosed(floatWindow: FloatView?)
    }

    /**
     * The application context keeps the overlay and its views from holding the activity that
     * created them.
     */
    private val appContext: Context = context.applicationContext
    private val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val listeners = ArrayList<Listener>()
    private var window: FrameLayout? = null

    var contentView: View? = null
        private set

    /**
     * Adding a listener twice keeps one entry, so each listener hears onClosed once.
     */
    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun show(view: View, x: Int, y: Int, width: Int, height: Int) {
        removeWindow()
        // TYPE_APPLICATION_OVERLAY is required from Android O and TYPE_PHONE before it.
        // FLAG_NOT_FOCUSABLE leaves key input to the app below.
        val params = WindowManager.LayoutParams(
            width, height,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        // With TOP|START gravity, x and y are pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP or Gravity.START
        params.x = x
        params.y = y
        val frame = FrameLayout(appContext)
        frame.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val close = TextView(appContext)
        close.text = "关闭"
        close.setTextColor(Color.WHITE)
        close.setBackgroundColor(0x99000000.toInt())
        close.setPadding(12, 4, 12, 4)
        close.setOnClickListener { hide() }
        frame.addView(close, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        windowManager.addView(frame, params)
        window = frame
        contentView = view
        FloatViewManager.register(this)
    }

    /** Removes the window; the manager forgets it and the listeners hear that it closed. */
    fun hide() {
        // A window that is not showing returns here, so a second hide notifies nobody.
        if (!removeWindow()) return
        FloatViewManager.unregister(this)
        // A copy is iterated, so a listener can remove itself inside onClosed.
        for (listener in ArrayList(listeners)) listener.onClosed(this)
    }

    private fun removeWindow(): Boolean {
        val frame = window ?: return false
        window = null
        contentView = null
        windowManager.removeView(frame)
        return true
    }
}
