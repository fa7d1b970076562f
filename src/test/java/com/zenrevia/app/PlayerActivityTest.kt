/*
 * Tests PlayerActivity against StubServer: the title, source chips and the media item given to the
 * player, failure toasts, the fullscreen toggle with back, and preroll parsing. Each activity is
 * built from an intent that carries only a slug and title. The checks wait on the player's current
 * media item because the play data arrives asynchronously.
 */
package com.zenrevia.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.media3.common.MimeTypes
import androidx.media3.ui.PlayerView

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    private val server = Launcher.startServer()

    @After
    fun stop() = server.stop()

    /**
     * setup() runs create, start and resume, so the play request starts at once. The title extra
     * is the slug, so the title checked later must come from the server.
     */
    private fun open(slug: String) = Robolectric.buildActivity(
        PlayerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra("slug", slug).putExtra("title", slug)
    ).setup()

    private fun PlayerActivity.chips() = findViewById<ViewGroup>(R.id.playerEpisodeContainer)

    /**
     * Stays null until a media item has been set. The !! assumes PlayerView already has a player
     * after setup.
     */
    private fun PlayerActivity.media() = findViewById<PlayerView>(R.id.playerView).player!!.currentMediaItem?.localConfiguration

    /**
     * A chip counts as selected when Robolectric reports that its background was created from
     * chip_bg_selected.
     */
    private fun selected(chip: View) = shadowOf(chip.background).createdFromResId == R.drawable.chip_bg_selected

    @Test
    fun playShowsTitleChipsAndStream() {
        val player = open("sea-song").get()
        Launcher.waitFor { player.media() != null }
        assertEquals("바다의 노래", player.findViewById<TextView>(R.id.playerTitle).text.toString())
        assertEquals(listOf("재생 1", "재생 2"), (0 until 2).map { (player.chips().getChildAt(it) as TextView).text.toString() })
        assertTrue(selected(player.chips().getChildAt(0)))
        assertEquals(server.baseUrl + "/media/sea-song/1.m3u8", player.media()!!.uri.toString())
        // A .m3u8 URL is expected to carry the HLS MIME type.
        assertEquals(MimeTypes.APPLICATION_M3U8, player.media()!!.mimeType)
    }

    @Test
    fun playFailuresShowToasts() {
        open("small-forest")
        // A title with no sources shows a message toast. An unknown slug makes the server answer
        // 404, and ApiClient's "HTTP 404" message shows as the toast.
        Launcher.waitFor { ShadowToast.getTextOfLatestToast() == "등록된 재생 링크가 없습니다." }
        open("missing")
        Launcher.waitFor { ShadowToast.getTextOfLatestToast() == "HTTP 404" }
    }

    @Test
    fun tappingAnotherChipLoadsThatIndex() {
        val player = open("winter-tale").get()
        Launcher.waitFor { player.chips().childCount == 3 }
        player.chips().getChildAt(2).performClick()
        // Chip index 2 is expected to load the file named 3.mp4, since the file names count from
        // 1.
        Launcher.waitFor { player.media()?.uri.toString().endsWith("/winter-tale/3.mp4") }
        assertTrue(selected(player.chips().getChildAt(2)))
        assertFalse(selected(player.chips().getChildAt(0)))
        // No MIME type is set for the .mp4 source.
        assertNull(player.media()!!.mimeType)
    }

    @Test
    fun fullscreenTogglesAndBackLeavesItFirst() {
        val controller = open("city-night")
        val player = controller.get()
        val info = player.findViewById<View>(R.id.playerInfo)
        player.findViewById<View>(R.id.btnFullscreen).performClick()
        assertEquals(View.GONE, info.visibility)
        player.findViewById<View>(R.id.btnMinimize).performClick()
        assertEquals(View.VISIBLE, info.visibility)
        player.findViewById<View>(R.id.btnFullscreen).performClick()
        // Back while in fullscreen only leaves fullscreen; the activity does not finish.
        player.onBackPressed()
        assertEquals(View.VISIBLE, info.visibility)
        assertFalse(player.isFinishing)
        Launcher.waitFor { player.media() != null }
        controller.pause().stop()
        // Stopping the activity is expected to leave the player with playWhenReady false.
        assertFalse(player.findViewById<PlayerView>(R.id.playerView).player!!.playWhenReady)
        player.onBackPressed()
        assertTrue(player.isFinishing)
    }

    @Test
    fun playDataCarriesPreroll() = runBlocking {
        assertEquals(
            Preroll("봄 세일", server.baseUrl + "/media/ad.png", server.baseUrl + "/media/ad", 5),
            ApiClient.play("sea-song", 0).preroll
        )
        assertEquals(10, ApiClient.play("city-night", 0).preroll!!.seconds)
        assertNull(ApiClient.play("small-forest", 0).preroll)
    }
}
