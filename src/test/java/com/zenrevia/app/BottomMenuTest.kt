/*
 * Tests the update check reached from the bottom menu, using the badge and the download tap. Each
 * test starts a fresh StubServer and launches the launcher activity in field initializers, and
 * @After stops the server. Because version is the server's live JSON object, a put changes what
 * the next /api/version request returns.
 */
package com.zenrevia.app

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BottomMenuTest {

    private val server = Launcher.startServer()
    /**
     * StubServer reads data.getJSONObject("version") on each request, so changes to this object
     * reach the next answer.
     */
    private val version = server.data.getJSONObject("version")
    private val controller = Launcher.launch()
    private val activity = controller.get()
    private val badge = activity.findViewById<View>(R.id.updateBadge)

    @After
    fun stop() = server.stop()

    private fun tapDownload(): AlertDialog? {
        ShadowAlertDialog.reset()
        ShadowToast.reset()
        activity.findViewById<View>(R.id.navDownload).performClick()
        // Waits for either a dialog or a toast, because which one appears depends on the server's
        // answer.
        Launcher.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.shownToastCount() > 0 }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun AlertDialog.updateNow() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idles the main looper so that work posted by the click runs before the test checks its
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun badgeShowsOnlyForNewerVersion() {
        Launcher.waitFor { badge.visibility == View.VISIBLE }
        version.put("versionCode", 1)
        // newIntent runs onNewIntent and then showMode, which calls BottomMenu.setup again, so the
        // badge is refreshed with versionCode 1.
        controller.newIntent(Intent().putExtra("nav_action", "home"))
        Launcher.waitFor { badge.visibility == View.GONE }
    }

    @Test
    fun updateTapOpensDialogAndApkUrl() {
        val dialog = tapDownload()!!
        assertEquals("새 버전 1.1 이(가) 있습니다.\n\n재생 오류 수정", shadowOf(dialog).message.toString())
        dialog.updateNow()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(server.baseUrl + "/media/app.apk", view.dataString)
    }

    @Test
    fun updateTapFailuresAndLatest() {
        // A blank apkUrl is expected to end in the update_check_failed toast, not in a started
        // activity.
        version.put("apkUrl", " ")
        tapDownload()!!.updateNow()
        assertEquals(activity.getString(R.string.update_check_failed), ShadowToast.getTextOfLatestToast())

        version.put("versionCode", 1)
        tapDownload()
        assertEquals(activity.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast())

        // With the server stopped the request fails, and the same failure toast is expected.
        server.stop()
        tapDownload()
        assertEquals(activity.getString(R.string.update_check_failed), ShadowToast.getTextOfLatestToast())
    }
}
