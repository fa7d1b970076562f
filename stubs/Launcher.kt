/*
 * The start command, not a test: runs the app as the Android launcher does, with Robolectric as
 * its host. It starts StubServer, points ApiClient.baseUrl at it, launches the manifest's
 * MAIN/LAUNCHER activity, lets the first load finish, prints the visible texts of the screen in
 * order and writes a PNG of it to the path given by -Dpng (see README.md).
 */
package com.zenrevia.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.FileOutputStream

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        val server = startServer()
        val activity = launch().get()
        waitFor { activity.findViewById<View>(R.id.loading).visibility == View.GONE }
        val root = activity.window.decorView
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(System.getProperty("png", "target/screen.png")).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        server.stop()
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    companion object {
        fun startServer() = StubServer().also { ApiClient.baseUrl = it.baseUrl }

        /** Starts the activity that the manifest names for MAIN/LAUNCHER, with that intent. */
        @Suppress("UNCHECKED_CAST")
        fun launch(): ActivityController<Activity> {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(type, intent).setup()
        }

        /** Runs the main looper until [done] holds, while ApiClient works on its own threads. */
        fun waitFor(done: () -> Boolean) {
            repeat(400) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(25)
            }
            throw AssertionError("timed out")
        }
    }
}
