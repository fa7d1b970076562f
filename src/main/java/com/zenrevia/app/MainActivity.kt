/*
 * The catalogue screen. The "nav_action" extra picks the mode: home pages through the list,
 * search lists the titles that match a query, and categories lists the categories, then the items
 * of the one picked. A card tap opens PlayerActivity.
 */
package com.zenrevia.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlinx.coroutines.launch

/**
 * mode, page, hasMore and busy are shared between request and loadNextPage. Both run their fetch
 * in lifecycleScope and update views back on the main thread.
 */
class MainActivity : AppCompatActivity() {

    /**
     * showMode takes the nav_action string as is. reload sends "search" and "categories" to their
     * own branches and every other value to the home branch. loadNextPage, however, pages only
     * when the value is exactly "home".
     */
    private var mode = "home"
    private var page = 1
    private var hasMore = false
    /**
     * Set by both request and loadNextPage, but only loadNextPage checks it. A scroll during a
     * full load therefore adds no page, while a second request can still start.
     */
    private var busy = false
    /** In categories mode, true while the category list itself is shown. */
    private var pickingCategory = false

    private lateinit var adapter: ContentAdapter
    private lateinit var recycler: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var loading: View
    private lateinit var emptyView: View
    private lateinit var errorText: TextView
    private lateinit var loadMore: View
    private lateinit var searchInput: EditText
    private lateinit var searchBtn: View
    private lateinit var toolbarTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        recycler = findViewById(R.id.recycler)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        loading = findViewById(R.id.loading)
        emptyView = findViewById(R.id.emptyView)
        errorText = findViewById(R.id.errorText)
        loadMore = findViewById(R.id.loadMore)
        searchInput = findViewById(R.id.searchInput)
        searchBtn = findViewById(R.id.searchBtn)
        toolbarTitle = findViewById(R.id.toolbarTitle)

        adapter = ContentAdapter(::onItemClick)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // This fires on every scroll event at the bottom. The guards in loadNextPage keep
                // it to one page request at a time.
                if (!rv.canScrollVertically(1)) loadNextPage()
            }
        })

        loadMore.setOnClickListener { loadNextPage() }
        swipeRefresh.setOnRefreshListener { reload() }
        errorText.setOnClickListener { reload() }
        searchBtn.setOnClickListener { search() }
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search() }
        }

        showMode(intent.getStringExtra("nav_action") ?: "home")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so that a later getIntent sees this nav_action and not the one
        // from launch.
        setIntent(intent)
        showMode(intent.getStringExtra("nav_action") ?: "home")
    }

    private fun showMode(action: String) {
        mode = action
        // In categories mode the bottom menu is told "menu"; in every other mode it gets the mode
        // name.
        BottomMenu.setup(this, if (mode == "categories") "menu" else mode)
        val searching = mode == "search"
        searchInput.visibility = if (searching) View.VISIBLE else View.GONE
        searchBtn.visibility = if (searching) View.VISIBLE else View.GONE
        toolbarTitle.text = getString(if (mode == "categories") R.string.nav_category_title else R.string.app_name)
        // Clears the old mode's cards before the new fetch, so they do not stay on screen while it
        // loads.
        adapter.submit(emptyList())
        reload()
    }

    /** Shows the current mode from its start: page 1, the category list, or the last query. */
    private fun reload() {
        when (mode) {
            "search" -> search()
            "categories" -> request {
                // Set inside the fetch, so it is already true if categories() then throws. A
                // refresh after that still treats taps as category picks.
                pickingCategory = true
                // The first entry has an empty slug. onItemClick reads that as "all" and loads
                // home page 1.
                val all = ContentItem("", getString(R.string.all), "", false, null, "", 0)
                listOf(all) + ApiClient.categories().map { ContentItem(it.slug, it.name, "", false, null, "", 0) }
            }
            else -> {
                // page is reset here, but hasMore changes only if home(1) succeeds.
                page = 1
                request { ApiClient.home(1).also { hasMore = it.hasMore }.items }
            }
        }
    }

    private fun search() {
        val query = searchInput.text.toString().trim()
        // With a blank query, the current list stays and only the refresh spinner is stopped.
        if (query.isEmpty()) {
            swipeRefresh.isRefreshing = false
            return
        }
        request { ApiClient.search(query) }
    }

    private fun loadNextPage() {
        if (mode != "home" || !hasMore || busy) return
        busy = true
        lifecycleScope.launch {
            try {
                val next = ApiClient.home(page + 1)
                // page is raised only after a successful fetch, so a failed page is retried with
                // the same number. For example, a failure on page 2 leaves page at 1.
                page++
                hasMore = next.hasMore
                // append adds to the current cards, unlike submit in request, which replaces them.
                adapter.append(next.items)
            } catch (e: Exception) {
                showError()
            } finally {
                busy = false
                loadMore.visibility = if (hasMore) View.VISIBLE else View.GONE
            }
        }
    }

    private fun onItemClick(item: ContentItem) {
        // In the category list, a tap loads that category in place instead of opening the player.
        if (mode == "categories" && pickingCategory) {
            request {
                pickingCategory = false
                // The "all" entry loads only home page 1. Load-more stays hidden here because
                // request shows it only in home mode.
                if (item.slug.isEmpty()) ApiClient.home(1).items else ApiClient.category(item.slug)
            }
            return
        }
        startActivity(
            Intent(this, PlayerActivity::class.java)
                .putExtra("slug", item.slug)
                .putExtra("title", item.title)
        )
    }

    /** Replaces the list with what [fetch] gives, showing the empty and error views as needed. */
    private fun request(fetch: suspend () -> List<ContentItem>) {
        // busy and the loading view are set at once, before the coroutine starts, so a scroll in
        // between cannot start a page load.
        busy = true
        loading.visibility = View.VISIBLE
        errorText.visibility = View.GONE
        emptyView.visibility = View.GONE
        lifecycleScope.launch {
            try {
                val items = fetch()
                adapter.submit(items)
                emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                // On failure the list is emptied and the error text is shown. Tapping that text
                // calls reload.
                adapter.submit(emptyList())
                showError()
            } finally {
                busy = false
                loading.visibility = View.GONE
                swipeRefresh.isRefreshing = false
                // Load-more shows only in home mode when another page exists. In every other mode
                // it is hidden.
                loadMore.visibility = if (mode == "home" && hasMore) View.VISIBLE else View.GONE
            }
        }
    }

    private fun showError() {
        errorText.text = getString(R.string.load_error) + "\n" + getString(R.string.retry)
        errorText.visibility = View.VISIBLE
    }
}
