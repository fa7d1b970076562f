/*
 * Talks to the app's server over HttpURLConnection on Dispatchers.IO and reads its JSON answers
 * with org.json. A non-2xx answer or bad JSON throws, so each caller's failure branch shows.
 */
package com.zenrevia.app

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

data class VersionInfo(val versionCode: Long, val versionName: String, val notes: String, val apkUrl: String)

data class Source(val name: String, val type: String, val playUrl: String)

data class PlayData(
    val title: String,
    val sources: List<Source>,
    val selectedIndex: Int,
    val stream: Source?,
    val preroll: Preroll?
)

data class ContentItem(
    val slug: String,
    val title: String,
    val poster: String,
    val isNew: Boolean,
    val releaseYear: Int?,
    val categoryName: String,
    val views: Long
)

data class Category(val slug: String, val name: String)

/** One page of the home list; hasMore tells whether a next page exists. */
data class ContentPage(val items: List<ContentItem>, val hasMore: Boolean)

/**
 * Every public call builds a path, fetches it through get and maps the JSON into the data classes
 * above. Any missing required key throws org.json's JSONException, which the callers treat like
 * any other failed load.
 */
object ApiClient {

    /** The server's base address; the default is the local server on this machine. */
    var baseUrl = "http://localhost:8080"

    suspend fun version(): VersionInfo = get("/api/version").let {
        // Only versionCode is required, because getLong throws when it is absent. The other fields
        // fall back to "" through optString.
        VersionInfo(it.getLong("versionCode"), it.optString("versionName"), it.optString("notes"), it.optString("apkUrl"))
    }

    suspend fun play(slug: String, index: Int): PlayData =
        get("/api/play/${enc(slug)}?index=$index").let {
            PlayData(
                title = it.optString("title"),
                sources = it.getJSONArray("sources").objects().map(::source),
                selectedIndex = it.optInt("selectedIndex"),
                stream = it.optJSONObject("stream")?.let(::source),
                preroll = Preroll.from(it.optJSONObject("preroll"))
            )
        }

    suspend fun home(page: Int): ContentPage = get("/api/home?page=$page").let {
        // When "hasMore" is missing, optBoolean gives false, so paging stops.
        ContentPage(items(it), it.optBoolean("hasMore"))
    }

    /**
     * URLEncoder turns a space into "+" and other non-ASCII text into UTF-8 percent escapes, so "a
     * b" is sent as q=a+b.
     */
    suspend fun search(query: String): List<ContentItem> = items(get("/api/search?q=${enc(query)}"))

    suspend fun categories(): List<Category> =
        get("/api/categories").getJSONArray("categories").objects().map {
            Category(it.getString("slug"), it.getString("name"))
        }

    suspend fun category(slug: String): List<ContentItem> = items(get("/api/category/${enc(slug)}"))

    /**
     * A status outside 200..299 throws before the body is read, with a message such as "HTTP 404".
     * The finally block disconnects on success and on throw alike.
     */
    private suspend fun get(path: String): JSONObject = withContext(Dispatchers.IO) {
        val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            if (conn.responseCode !in 200..299) throw IllegalStateException("HTTP ${conn.responseCode}")
            JSONObject(conn.inputStream.bufferedReader().readText())
        } finally {
            conn.disconnect()
        }
    }

    private fun items(o: JSONObject): List<ContentItem> = o.getJSONArray("items").objects().map {
        ContentItem(
            slug = it.getString("slug"),
            title = it.optString("title"),
            poster = it.optString("poster"),
            isNew = it.optBoolean("isNew"),
            releaseYear = if (it.has("releaseYear")) it.optInt("releaseYear") else null,
            categoryName = it.optString("categoryName"),
            views = it.optLong("views")
        )
    }

    private fun source(o: JSONObject) = Source(o.optString("name"), o.optString("type"), o.optString("playUrl"))

    /**
     * Each element must be an object, because getJSONObject throws on any other type.
     */
    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
}
