/*
 * Wires a shared bottom navigation bar into any AppCompatActivity. setup tints the selected tab,
 * sends the home, search and menu tabs back to MainActivity with a nav_action extra, and makes the
 * download tab an update check. Update checks run in the activity's lifecycleScope and compare the
 * versionCode from ApiClient.version() with the installed one. On setup this only shows or hides
 * the badge; a tap also answers with a toast or with an update dialog whose positive button opens
 * the APK URL. setup must run after the activity's content view holds every nav view it looks up,
 * because each lookup is used as non-null.
 */
package com.zenrevia.app

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

object BottomMenu {

    /**
     * Only "home", "search" and "menu" highlight a tab. The default empty string leaves those
     * three in the normal colour, while the download tab is always drawn in the accent colour.
     */
    fun setup(activity: AppCompatActivity, selected: String = "") {
        val accent = Color.parseColor("#2FD8C4")
        val normal = Color.parseColor("#B4B4B9")

        val homeIcon = activity.findViewById<ImageView>(R.id.navHomeIcon)
        val searchIcon = activity.findViewById<ImageView>(R.id.navSearchIcon)
        val menuIcon = activity.findViewById<ImageView>(R.id.navMenuIcon)
        val downloadIcon = activity.findViewById<ImageView>(R.id.navDownloadIcon)

        val homeText = activity.findViewById<TextView>(R.id.navHomeText)
        val searchText = activity.findViewById<TextView>(R.id.navSearchText)
        val menuText = activity.findViewById<TextView>(R.id.navMenuText)
        val downloadText = activity.findViewById<TextView>(R.id.navDownloadText)
        val updateBadge = activity.findViewById<View>(R.id.updateBadge)

        val isHome = selected == "home"
        val isSearch = selected == "search"
        val isCategory = selected == "menu"

        homeIcon.setColorFilter(if (isHome) accent else normal)
        homeText.setTextColor(if (isHome) accent else normal)

        searchIcon.setColorFilter(if (isSearch) accent else normal)
        searchText.setTextColor(if (isSearch) accent else normal)

        menuIcon.setColorFilter(if (isCategory) accent else normal)
        menuText.setTextColor(if (isCategory) accent else normal)

        downloadIcon.setColorFilter(accent)
        downloadText.setTextColor(accent)

        activity.findViewById<View>(R.id.navHome).setOnClickListener {
            openMain(activity, "home")
        }

        activity.findViewById<View>(R.id.navSearch).setOnClickListener {
            openMain(activity, "search")
        }

        activity.findViewById<View>(R.id.navMenu).setOnClickListener {
            openMain(activity, "categories")
        }

        activity.findViewById<View>(R.id.navDownload).setOnClickListener {
            handleUpdateClick(activity, updateBadge)
        }

        // Runs on each setup call, so the badge reflects the server's answer every time a screen
        // builds the bar.
        checkUpdate(activity, updateBadge)
    }

    private fun openMain(activity: AppCompatActivity, action: String) {
        val intent = Intent(activity, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it this
        // intent instead of recreating it. finish() then drops the current screen, so the back
        // stack does not grow with each tab tap.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("nav_action", action)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Uses longVersionCode from API 28 (P) on and the int field before it. Any lookup failure
     * yields 0, so any positive remote code then counts as newer.
     */
    private fun currentVersionCode(context: Context): Long {
        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode
            } else {
                pInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Example: a remote versionCode of 12 against an installed 11 shows the badge, while 11 or
     * lower hides it. The coroutine belongs to the activity's lifecycle and is cancelled if the
     * activity is destroyed first.
     */
    private fun checkUpdate(activity: AppCompatActivity, badge: View) {
        activity.lifecycleScope.launch {
            try {
                val versionInfo = ApiClient.version()
                badge.visibility = if (versionInfo.versionCode > currentVersionCode(activity)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } catch (_: Exception) {
                // Failures are ignored silently; the badge is left unchanged.
            }
        }
    }

    /**
     * Uses the same comparison as checkUpdate but fetches again on each tap and always gives
     * feedback: a dialog when newer, a toast when current, and a failure toast on any exception.
     */
    private fun handleUpdateClick(activity: AppCompatActivity, badge: View) {
        activity.lifecycleScope.launch {
            try {
                val versionInfo = ApiClient.version()
                if (versionInfo.versionCode > currentVersionCode(activity)) {
                    badge.visibility = View.VISIBLE
                    showUpdateDialog(activity, versionInfo)
                } else {
                    badge.visibility = View.GONE
                    Toast.makeText(activity, activity.getString(R.string.update_latest), Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
                Toast.makeText(activity, activity.getString(R.string.update_check_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showUpdateDialog(activity: AppCompatActivity, versionInfo: VersionInfo) {
        // The notes follow the version line after a blank line, and only when they are non-empty.
        val message = buildString {
            append(activity.getString(R.string.update_message, versionInfo.versionName))
            if (versionInfo.notes.isNotEmpty()) {
                append("\n\n")
                append(versionInfo.notes)
            }
        }

        AlertDialog.Builder(activity)
            .setTitle(R.string.update_title)
            .setMessage(message)
            .setPositiveButton(R.string.update_now) { _, _ ->
                openUpdateUrl(activity, versionInfo.apkUrl)
            }
            .setNegativeButton(R.string.update_later, null)
            .show()
    }

    /**
     * A blank URL and a device with no activity able to view the URL both end in the same failure
     * toast rather than a crash.
     */
    private fun openUpdateUrl(activity: AppCompatActivity, url: String) {
        if (url.isBlank()) {
            Toast.makeText(activity, activity.getString(R.string.update_check_failed), Toast.LENGTH_SHORT).show()
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) {
            Toast.makeText(activity, activity.getString(R.string.update_check_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
