/*
 * Checks that layout, string and style resources resolve through their R ids under Robolectric. It
 * inflates the player layout, reads a string and compares the activity's theme with Theme_Dobotv.
 */
package com.zenrevia.app

import android.view.LayoutInflater

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun packagedResourcesAnswerToRJavaIds() {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
        val view = LayoutInflater.from(activity).inflate(R.layout.activity_player, null)
        assertNotNull(view.findViewById(R.id.playerEpisodeContainer))
        assertEquals("업데이트", activity.getString(R.string.update_title))
        val theme = activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource
        // themeResource is 0 when the activity declares no theme of its own, so the application's
        // theme is compared instead.
        assertEquals(R.style.Theme_Dobotv, if (theme != 0) theme else activity.applicationInfo.theme)
    }
}
