/*
 * Checks MainActivity as a whole: the start with its two tabs and profile refresh, a session the
 * server no longer accepts, the three steps of Back, and tab switching. Each test drives the app
 * from the splash through start() and reads MainActivity's stacked fragment and the name list.
 */
package com.syleto

import android.content.DialogInterface
import android.content.Intent
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.syleto.activities.SplashActivity
import com.syleto.fragments.CategoryListFragment
import com.syleto.utils.ApplicationGlobal
import com.syleto.webservices.ProfileData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1, 19 and 20: the start, an expired session, Back and the tabs. */
class MainTest : AppTest() {
    @Test
    fun startShowsBothTabsWithNameSearchFirstAndRefreshesTheProfile() {
        signUp()
        // The coin count changes on the server after login, so 70 can only arrive through the
        // refresh done at start, which also rewrites the saved profile.
        server.users.last().coin = 70
        val main = start()
        assertEquals(2, main.findViewById<TabLayout>(R.id.rlTab).tabCount)
        assertEquals(0, main.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertTrue(main.nameFragment.isResumed)
        waitFor("profile") { ApplicationGlobal.profile!!.coin == 70 }
        assertEquals(70, Gson().fromJson(ApplicationGlobal.prefsManager.profile, ProfileData::class.java).coin)
    }

    @Test
    fun anExpiredSessionRestartsAtTheSplash() {
        signUp()
        // Both session copies are set to a value the server does not know, so the first request at
        // start is refused.
        ApplicationGlobal.prefsManager.setSessionId("expired")
        ApplicationGlobal.sessionId = "expired"
        start()
        waitFor("logout") { ApplicationGlobal.sessionId == "" }
        val restart = org.robolectric.Shadows.shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // The refusal clears the session and restarts at SplashActivity with a cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertEquals("", ApplicationGlobal.prefsManager.sessionId)
    }

    @Test
    fun backPopsAScreenThenClearsTheNamesThenAsksToExit() {
        val main = start()
        openName(main, "Al")
        assertTrue(main.stacked is CategoryListFragment)
        // The first Back pops the category screen and leaves the three "Al" matches listed. The
        // second clears them, and the third asks before exiting.
        main.onBackPressed()
        assertNull(main.stacked)
        assertEquals(3, main.nameFragment.view<LinearLayout>(R.id.llNameList).childCount)
        main.onBackPressed()
        assertEquals(0, main.nameFragment.view<LinearLayout>(R.id.llNameList).childCount)
        main.onBackPressed()
        answer("Are you sure, you want to exit application?", DialogInterface.BUTTON_NEGATIVE)
        assertTrue(!main.isFinishing)
    }

    @Test
    fun backClearsTheNamesAfterARotation() {
        val main = recreate(start())
        // The name list is loaded again after the rotation, so the test waits for it before
        // typing.
        waitFor("names") { main.nameFragment.nameList.isNotEmpty() }
        main.nameFragment.type(R.id.etNAme, "Al")
        assertEquals(3, main.nameFragment.view<LinearLayout>(R.id.llNameList).childCount)
        main.onBackPressed()
        assertEquals(0, main.nameFragment.view<LinearLayout>(R.id.llNameList).childCount)
    }

    @Test
    fun switchingTabsClearsStackedScreens() {
        val main = start()
        openName(main, "Bob")
        assertTrue(main.stacked is CategoryListFragment)
        settings(main)
        // Selecting the settings tab empties the back stack, so no stacked screen remains.
        assertEquals(0, main.supportFragmentManager.backStackEntryCount)
        assertNull(main.stacked)
    }
}
