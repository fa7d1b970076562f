/*
 * Plays one episode's stream in an ExoPlayer and lets the user switch episodes and toggle a
 * landscape fullscreen mode. onCreate reads the slug and starting index from the intent, binds the
 * views, creates the player and calls load. load fetches playback data in lifecycleScope, rebuilds
 * the episode chips and passes the chosen stream to startPlayback. Chip clicks call load again, so
 * sources and currentIndex are rewritten on every response. enterFullscreen, exitFullscreen,
 * onBackPressed and applyFullscreenUi all read the isFullscreen flag, and the player is released
 * and nulled in onDestroy.
 */
package com.zenrevia.app

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import kotlinx.coroutines.launch

/**
 * 재생 화면.
 *  - ExoPlayer 로 HLS(m3u8) / mp4 스트림 재생
 *  - 화면 상단: 작품 제목 / 회차 목록 (클릭 시 해당 회차로 즉시 전환)
 *  - 하단: 공용 BottomMenu. 전체 화면 버튼으로 가로 전체 화면, 최소화 버튼 또는
 *    뒤로(시스템 버튼/제스처)로 원복.
 */
class PlayerActivity : AppCompatActivity() {

    /**
     * Empty when the intent has no "slug"; it is passed unchanged to ApiClient.play on every load.
     */
    private lateinit var slug: String
    /**
     * Set to the requested index before the fetch, then replaced by the server's selectedIndex;
     * chip clicks compare against it so the episode already shown is not reloaded.
     */
    private var currentIndex = 0
    /**
     * Replaced as a whole on each successful load; the episode chips are built from it.
     */
    private var sources: List<Source> = emptyList()

    /**
     * Nullable so it can be cleared in onDestroy, after which startPlayback returns early.
     */
    private var player: ExoPlayer? = null

    private lateinit var playerView: PlayerView
    private lateinit var playerFrame: FrameLayout
    private lateinit var playerInfo: View
    private lateinit var playerTitle: TextView
    private lateinit var playerEpisodeContainer: LinearLayout
    private lateinit var playerLoading: ProgressBar
    private lateinit var btnFullscreen: View
    private lateinit var btnMinimize: View
    private lateinit var bottomNav: View

    /**
     * Starts false, so the first applyFullscreenUi call lays out the portrait view.
     */
    private var isFullscreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        slug = intent.getStringExtra("slug") ?: ""
        currentIndex = intent.getIntExtra("index", 0)

        playerView = findViewById(R.id.playerView)
        playerFrame = findViewById(R.id.playerFrame)
        playerInfo = findViewById(R.id.playerInfo)
        playerTitle = findViewById(R.id.playerTitle)
        playerEpisodeContainer = findViewById(R.id.playerEpisodeContainer)
        playerLoading = findViewById(R.id.playerLoading)
        btnFullscreen = findViewById(R.id.btnFullscreen)
        btnMinimize = findViewById(R.id.btnMinimize)
        bottomNav = findViewById(R.id.bottomNav)

        btnFullscreen.setOnClickListener { enterFullscreen() }
        btnMinimize.setOnClickListener { exitFullscreen() }

        BottomMenu.setup(this)
        // Runs before any click so the initial layout matches isFullscreen = false: a 220dp frame,
        // visible info and menu, and shown system bars.
        applyFullscreenUi()

        // The intent title is shown at once and replaced only if the server returns a non-empty
        // title.
        playerTitle.text = intent.getStringExtra("title") ?: ""

        // ExoPlayer 초기화
        val p = ExoPlayer.Builder(this).build()
        player = p
        playerView.player = p
        // The spinner follows the playback state; IDLE falls into the else branch and leaves the
        // spinner unchanged.
        p.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_BUFFERING -> playerLoading.visibility = View.VISIBLE
                    Player.STATE_READY, Player.STATE_ENDED -> playerLoading.visibility = View.GONE
                    else -> {}
                }
            }

            // Hides the spinner on error because the state may never reach READY or ENDED to hide
            // it.
            override fun onPlayerError(error: PlaybackException) {
                playerLoading.visibility = View.GONE
                Toast.makeText(
                    this@PlayerActivity,
                    "재생 오류: ${error.errorCodeName}",
                    Toast.LENGTH_LONG
                ).show()
            }
        })

        load(currentIndex)
    }

    /** 전체 화면 진입 — 가로 방향(센서)으로 요청한 뒤 레이아웃을 전환. */
    private fun enterFullscreen() {
        // The guard keeps repeated taps from requesting the orientation and rebuilding the layout
        // again.
        if (isFullscreen) return
        isFullscreen = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        applyFullscreenUi()
    }

    /**
     * Silences the lint warning about locking the activity to portrait.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun exitFullscreen() {
        if (!isFullscreen) return
        isFullscreen = false
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        applyFullscreenUi()
    }

    /** 현재 isFullscreen 에 맞춰 레이아웃/시스템 UI 를 전환(세로/가로 공용). */
    private fun applyFullscreenUi() {
        // The existing params are changed in place and assigned back at the end.
        val lp = playerFrame.layoutParams
        if (isFullscreen) {
            // 비디오를 화면 전체로 — 비디오 외 UI(정보·하단 메뉴)는 보이지 않는다.
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            playerInfo.visibility = View.GONE
            bottomNav.visibility = View.GONE
            btnFullscreen.visibility = View.GONE
            btnMinimize.visibility = View.VISIBLE
            hideSystemUi()
        } else {
            // The height is converted to pixels, e.g. on a density of 2.0 this gives 440 px.
            lp.height = dp(220)
            playerInfo.visibility = View.VISIBLE
            bottomNav.visibility = View.VISIBLE
            btnFullscreen.visibility = View.VISIBLE
            btnMinimize.visibility = View.GONE
            showSystemUi()
        }
        // Assigning layoutParams back makes the frame request a new layout; changing lp.height
        // alone does not trigger one.
        playerFrame.layoutParams = lp
    }

    /** 시스템 바(상태/내비) 숨김 — 전체 화면 몰입. 엣지-투-엣지(setDecorFitsSystemWindows(false))를
     *  켜 두고, 스와이프 시 바가 잠시 나타나도록 한다. */
    private fun hideSystemUi() {
        // Lets the window draw behind the system bars so the video can fill the space they free.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun showSystemUi() {
        // Restores fitting so the portrait layout is not drawn under the status bar.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        WindowInsetsControllerCompat(window, window.decorView)
            .show(WindowInsetsCompat.Type.systemBars())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // 전체 화면에서 시스템 뒤로(제스처/버튼)로 먼저 원복 후, 다시 누르면 그때 종료.
        if (isFullscreen) {
            exitFullscreen()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Stops the current stream first so it does not keep playing while new data loads; the spinner
     * stays visible until a player state, an empty stream or a failure hides it.
     */
    private fun load(index: Int) {
        currentIndex = index
        player?.stop()
        playerLoading.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                val data = ApiClient.play(slug, index)
                if (data.title.isNotEmpty()) playerTitle.text = data.title
                sources = data.sources
                // The server may choose a different index than the one requested; adopting it
                // keeps the chip highlight and the click guard in step.
                currentIndex = data.selectedIndex
                buildEpisodeButtons(data.selectedIndex)

                val stream = data.stream
                // With no usable link, playback is skipped, but the chips are already built, so
                // another episode can still be picked.
                if (stream == null || stream.playUrl.isEmpty()) {
                    playerLoading.visibility = View.GONE
                    Toast.makeText(this@PlayerActivity, "등록된 재생 링크가 없습니다.", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                startPlayback(stream)
            } catch (e: Exception) {
                playerLoading.visibility = View.GONE
                // Shows the exception's message, or the load_error string when the message is
                // null.
                Toast.makeText(this@PlayerActivity, e.message ?: getString(R.string.load_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    /** 회차 버튼을 index 별로 만든다. 현재 선택된 회차는 하이라이트. */
    private fun buildEpisodeButtons(selectedIndex: Int) {
        // Clears the old chips so a reload does not append duplicates.
        playerEpisodeContainer.removeAllViews()
        sources.forEachIndexed { i, src ->
            val chip = TextView(this).apply {
                // Unnamed sources get a 1-based label, e.g. index 0 shows "재생 1".
                text = src.name.ifEmpty { "재생 ${i + 1}" }
                textSize = 13f
                setBackgroundResource(
                    if (i == selectedIndex) R.drawable.chip_bg_selected else R.drawable.chip_bg_dark
                )
                setTextColor(Color.WHITE)
                setPadding(dp(14), dp(9), dp(14), dp(9))
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { rightMargin = dp(8) }
                setOnClickListener {
                    // Compares against currentIndex at click time, not the selectedIndex captured
                    // when the chip was built.
                    if (i != currentIndex) load(i)
                }
            }
            playerEpisodeContainer.addView(chip)
        }
    }

    private fun startPlayback(stream: Source) {
        val p = player ?: return
        playerLoading.visibility = View.VISIBLE

        // "hls" gets an explicit M3U8 MIME type so ExoPlayer treats it as HLS even if the URL
        // lacks an .m3u8 extension; other types are inferred from the URI.
        val mediaItem = when (stream.type) {
            "hls" -> MediaItem.Builder()
                .setUri(stream.playUrl)
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .build()
            else -> MediaItem.fromUri(stream.playUrl)
        }

        p.setMediaItem(mediaItem)
        p.prepare()
        // Starts playback as soon as enough is buffered.
        p.playWhenReady = true
    }

    override fun onStop() {
        super.onStop()
        // Pauses rather than releases, so the same item and position remain when the activity
        // returns.
        player?.pause()
    }

    override fun onDestroy() {
        // Released before super.onDestroy; nulling the field makes later player?. calls and
        // startPlayback do nothing.
        player?.release()
        player = null
        super.onDestroy()
    }

    /**
     * Truncates toward zero, e.g. 9 at density 2.625 gives 23.625, so 23.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
