/*
 * Stand-in for the app's server, which is not available: a small local HTTP server on a free port
 * that computes each answer ApiClient asks for from stubs/catalog.json ("{base}" there becomes this
 * server's address). /media/ answers the stream, poster and apk URLs with small placeholder files.
 */
package com.zenrevia.app

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

import org.json.JSONArray
import org.json.JSONObject

class StubServer(val data: JSONObject = JSONObject(File("stubs/catalog.json").readText())) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { answer(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun items() = data.getJSONArray("items").objects()

    private fun card(o: JSONObject) = JSONObject().apply {
        listOf("slug", "title", "poster", "isNew", "releaseYear", "views").forEach { put(it, o.get(it)) }
        data.getJSONArray("categories").objects()
            .find { it.getString("slug") == o.getString("category") }?.let { put("categoryName", it.getString("name")) }
    }

    private fun list(items: List<JSONObject>) = JSONObject().put("items", JSONArray(items.map(::card)))

    private fun play(item: JSONObject, index: Int): JSONObject {
        val sources = item.getJSONArray("sources")
        val selected = index.coerceIn(0, maxOf(sources.length() - 1, 0))
        return JSONObject().put("title", item.getString("title")).put("sources", sources)
            .put("selectedIndex", selected).put("stream", sources.optJSONObject(selected))
            .put("preroll", item.optJSONObject("preroll"))
    }

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/').split("/")
        val query = ex.requestURI.rawQuery.orEmpty().split("&")
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body: Any? = when (path.getOrNull(1)?.let { path[0] + "/" + it }) {
            "api/version" -> data.getJSONObject("version")
            "api/home" -> {
                val size = data.getInt("pageSize")
                val from = ((query["page"]?.toIntOrNull() ?: 1) - 1).coerceAtLeast(0) * size
                val all = items()
                list(all.drop(from).take(size)).put("hasMore", from + size < all.size)
            }
            "api/search" -> list(items().filter { it.getString("title").contains(query["q"].orEmpty(), true) })
            "api/categories" -> JSONObject().put("categories", data.getJSONArray("categories"))
            "api/category" -> list(items().filter { it.getString("category") == path.getOrNull(2) })
            "api/play" -> items().find { it.getString("slug") == path.getOrNull(2) }
                ?.let { play(it, query["index"]?.toIntOrNull() ?: 0) }
            else -> if (path[0] == "media") "placeholder ${ex.requestURI.path}\n" else null
        }
        val bytes = body?.toString()?.replace("{base}", baseUrl)?.toByteArray()
        ex.responseHeaders.add("Content-Type", if (body is JSONObject) "application/json" else "text/plain")
        ex.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }
}
