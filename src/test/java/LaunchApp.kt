/*
 * A Robolectric test used as a launcher on a 411×891 dp xxhdpi screen with native graphics, so the
 * drawn screenshot has real pixels. It asserts nothing and reports each step with println.
 */
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.TestBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): plays the host's part. Robolectric creates the app from its manifest,
 * the backend stand-in listens at the app's setting, the launcher activity starts, the privacy
 * dialog is agreed to, and the first screen is saved as target/launch/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LaunchApp {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("Application started: ${app.javaClass.name}")
        TestBackend.start()
        println("Backend stand-in listening at ${app.getString(R.string.backend_base_url)}")

        // The launcher activity comes from the manifest's launch intent, as on a device; the !!
        // stops the run when there is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() creates, starts, resumes and shows the activity, so its views are laid out
        // before the screenshot.
        val activity = Robolectric.buildActivity(type, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
        println("Launcher activity started: ${type.name}")

        // Only a still-showing AlertDialog is answered; without one, the first screen is captured
        // as launched.
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        if (dialog != null && dialog.isShowing) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Idling runs the work posted by the agree click before drawing.
            shadowOf(Looper.getMainLooper()).idle()
            println("Privacy dialog agreed to")
        }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the test run's working directory.
        val png = File("target/launch/home.png").apply { parentFile!!.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the first screen: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
    }
}
