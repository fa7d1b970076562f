/*
 * Drives MainActivity, started through the real launcher intent, against the StubServer catalog.
 * It covers home cards and paging, search, category picking and returning from PlayerActivity
 * through the bottom bar. The server starts before launch in the field initializers, so the first
 * load already reaches it. Title checks read the recycler's laid-out child views, not the
 * adapter's data.
 */
package com.zenrevia.app

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val server = Launcher.startServer()
    private val controller = Launcher.launch()
    private val activity = controller.get()
    private val recycler = activity.findViewById<RecyclerView>(R.id.recycler)

    @After
    fun stop() = server.stop()

    private fun text(id: Int) = activity.findViewById<TextView>(id)

    /**
     * Reads only the rows currently attached as children, so cards that are not laid out are not
     * counted.
     */
    private fun titles() = (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }

    /**
     * Compares a prefix, so more cards may follow the expected ones.
     */
    private fun waitForTitles(vararg expected: String) = Launcher.waitFor { titles().take(expected.size) == expected.toList() }

    /**
     * The tab click starts an activity. Feeding that intent back through newIntent brings it to
     * MainActivity through onNewIntent and showMode.
     */
    private fun navigate(tab: Int) {
        activity.findViewById<View>(tab).performClick()
        controller.newIntent(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun startShowsHomeCardsAndBottomBar() {
        waitForTitles("바다의 노래", "도시의 밤", "작은 숲")
        assertEquals("2024 · 드라마 · 조회 1520", recycler.getChildAt(0).findViewById<TextView>(R.id.meta).text.toString())
        assertEquals(Color.parseColor("#2FD8C4"), text(R.id.navHomeText).currentTextColor)
        assertEquals(Color.parseColor("#B4B4B9"), text(R.id.navSearchText).currentTextColor)
    }

    @Test
    fun nextPageIsAppended() {
        // The click is repeated inside the wait because loadNextPage ignores it until the first
        // page has set hasMore and cleared busy. Five cards are expected once the second page is
        // appended.
        Launcher.waitFor {
            activity.findViewById<View>(R.id.loadMore).performClick()
            recycler.adapter!!.itemCount == 5
        }
        // After the last page hasMore is false, so the finally block in loadNextPage hides
        // load-more.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadMore).visibility)
    }

    @Test
    fun searchListsMatchesAndIgnoresEmptyQuery() {
        navigate(R.id.navSearch)
        val input = activity.findViewById<EditText>(R.id.searchInput)
        input.setText("바다")
        activity.findViewById<View>(R.id.searchBtn).performClick()
        Launcher.waitFor { titles() == listOf("바다의 노래", "바다 건너") }
        input.setText(" ")
        activity.findViewById<View>(R.id.searchBtn).performClick()
        // Idles the looper once, so the test can check that the blank query left the list
        // unchanged.
        Launcher.waitFor { true }
        assertEquals(listOf("바다의 노래", "바다 건너"), titles())
        input.setText("없는 제목")
        activity.findViewById<View>(R.id.searchBtn).performClick()
        // isShown is true only if the empty view and all its ancestors are visible.
        Launcher.waitFor { activity.findViewById<View>(R.id.emptyView).isShown }
    }

    @Test
    fun pickingCategoryListsItsItems() {
        navigate(R.id.navMenu)
        assertEquals("카테고리", text(R.id.toolbarTitle).text.toString())
        Launcher.waitFor { titles() == listOf("전체", "드라마", "영화", "애니") }
        // Index 2 is the second real category, because index 0 is the "all" entry.
        recycler.getChildAt(2).performClick()
        Launcher.waitFor { titles() == listOf("도시의 밤", "바다 건너") }
    }

    @Test
    fun bottomBarFromPlayerAndCardTap() {
        waitForTitles("바다의 노래")
        recycler.getChildAt(0).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals("sea-song", play.getStringExtra("slug"))

        // Builds the player from the exact intent that the card tap produced.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, play).setup().get()
        player.findViewById<View>(R.id.navSearch).performClick()
        val back = shadowOf(player).nextStartedActivity
        assertTrue(player.isFinishing)
        // The flags are compared whole, so any extra flag would fail this check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, back.flags)
        controller.newIntent(back)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.searchInput).visibility)
        assertEquals(Color.parseColor("#2FD8C4"), text(R.id.navSearchText).currentTextColor)
    }
}
