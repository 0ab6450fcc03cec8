/*
 * Checks where the app goes at start and after login state events, using AppTest's start,
 * loggedIn, waitFor and nextStarted helpers and its server. When logged out, MainActivity starts
 * LoginActivity and finishes. When logged in, it shows the home and mine tabs with their two
 * fragments. A LoginStateEvent with type "1" opens MainActivity, while one with the default type
 * clears the stored login and opens LoginActivity.
 */
package com.fenrotix.personal

import com.fenrotix.personal.index.IndexDataFragment
import com.fenrotix.personal.index.fragment.IndexMyFragment
import com.fenrotix.personal.login.LoginActivity
import com.fenrotix.personal.net.evnet.LoginStateEvent
import com.fenrotix.personal.sp.AppSpInfo
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The start, and the routing of login state events. */
class StartTest : AppTest() {
    @Test
    fun loggedOutStartOpensLogin() {
        val main = start<MainActivity>()
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun loggedInStartShowsHomeAndMyTabs() {
        loggedIn()
        val main = start<MainActivity>()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        // Tab titles are compared in order, home first and then mine, so reordering the tabs
        // breaks this test.
        assertEquals(listOf(str(R.string.home), str(R.string.mine)), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val fragments = main.supportFragmentManager.fragments
        assertTrue(fragments.any { it is IndexDataFragment } && fragments.any { it is IndexMyFragment })
    }

    @Test
    fun loginEventOpensMainAndOtherEventsLogOut() {
        loggedIn()
        EventBus.getDefault().post(LoginStateEvent().apply { type = "1" })
        waitFor { true }
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        // The event keeps its default type, which takes the logout path instead of the type "1"
        // path.
        EventBus.getDefault().post(LoginStateEvent())
        waitFor { true }
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertFalse(AppSpInfo.isLogin)
        assertEquals("", AppSpInfo.authorization)
    }

    @Test
    fun serverAnswerMinus999LogsOut() {
        // The stored login has an authorization the test server does not know, so the answer
        // MainActivity gets logs the user out.
        AppSpInfo.isLogin = true
        AppSpInfo.authorization = "unknown"
        AppSpInfo.personId = "1001"
        start<MainActivity>()
        waitFor { !AppSpInfo.isLogin }
        // generateSequence drains every started intent until none is left, so only the last one
        // started is checked against LoginActivity.
        assertEquals(LoginActivity::class.java.name, generateSequence { nextStarted() }.last().component!!.className)
    }
}
