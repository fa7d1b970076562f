/*
 * Holds the title, image, link and duration in seconds of an ad shown before the main video, and
 * builds one from a JSON object.
 */
package com.zenrevia.app

import org.json.JSONObject

/** 본편 시작 전 광고. */
data class Preroll(
    val title: String,
    val image: String,
    val link: String,
    val seconds: Int
) {
    companion object {
        /**
         * A null object gives null; missing strings become empty through optString, and a missing
         * "seconds" defaults to 10.
         */
        fun from(o: JSONObject?): Preroll? = o?.let {
            Preroll(
                title = it.optString("title"),
                image = it.optString("image"),
                link = it.optString("link"),
                seconds = it.optInt("seconds", 10)
            )
        }
    }
}
