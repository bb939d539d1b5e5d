package com.example.umuttv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.appcompat.app.AlertDialog
import com.example.umuttv.home.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's host for `run.sh` (not run by `mvn test`): starts the app from its launcher activity
 * as Android would, follows the activities it starts (past an offered update), waits for the
 * server's home rows, prints the screen's texts and saves a screenshot to target/umuttv-home.png.
 */
@RunWith(RobolectricTestRunner::class)
/** Two TV screens high, so the rows under the hero show too. */
@Config(qualifiers = "w1920dp-h2160dp-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UmutRun {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        do {
            println("start ${intent.component!!.className}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            val current = activity
            waitUntil(15_000) { current.isFinishing || current is MainActivity || ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { dialog ->
                // An offered update: show it, then take "later" on to the home.
                println("dialog: " + texts(dialog.window!!.decorView).filter { it.isNotBlank() })
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
                waitUntil { current.isFinishing }
            }
            intent = shadowOf(activity).nextStartedActivity ?: break
        } while (activity !is MainActivity)

        val catalog = File("stubs/catalog.json").readText()
        val root = activity.window.decorView
        waitUntil(30_000) { texts(root).any { it.isNotBlank() && catalog.contains("\"$it\"") } }
        println("---- home screen ----")
        texts(root).filter { it.isNotBlank() }.forEach(::println)
        runCatching {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/umuttv-home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: target/umuttv-home.png")
        }.onFailure { println("no screenshot: $it") }
    }
}
