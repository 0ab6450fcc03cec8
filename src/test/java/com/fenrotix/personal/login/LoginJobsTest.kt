/*
 * Robolectric tests that drive the login, registration, password and area-code screens through
 * their views, then check the toasts, the activities started, the login state in AppSpInfo and the
 * requests and users held by the AppTest server. The top-level helpers find views by id from an
 * activity's decor view or a fragment's view, type and click, read toasts, and advance the main
 * looper's clock so 60-second countdowns finish without real waiting. A test usually adds a user
 * with a password and walks from screen to screen, starting each activity from the intent that
 * opened() waited for. Most flows end by asserting that MainActivity opened.
 */
package com.fenrotix.personal.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenrotix.personal.AppTest
import com.fenrotix.personal.Constan
import com.fenrotix.personal.MainActivity
import com.fenrotix.personal.R
import com.fenrotix.personal.login.activity.*
import com.fenrotix.personal.login.fragment.AccountPasswordFragment
import com.fenrotix.personal.login.fragment.PhoneLoginFragment
import com.fenrotix.personal.my.activity.ChangePhoneActivity
import com.fenrotix.personal.my.activity.ConfimBindPhoneActivity
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.web.AppWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.reflect.KClass

/**
 * Searching from the decor view also finds views inside the activity's fragments.
 */
internal val Activity.root: View get() = window.decorView
/**
 * requireView throws IllegalStateException if the fragment has no view yet.
 */
internal val Fragment.root: View get() = requireView()
/**
 * setText replaces the whole field, so typing in a loop starts from empty each time; an id that is
 * not on screen throws.
 */
internal fun View.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
internal fun View.click(id: Int) = findViewById<View>(id).performClick()
internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
/**
 * True only while the button is disabled and shows digits followed by "s": a disabled "59s" gives
 * true, and the enabled get-code label gives false.
 */
internal fun View.countingDown() = findViewById<TextView>(R.id.tv_again_get_code).let { !it.isEnabled && it.text.matches(Regex("\\d+s")) }
/**
 * Moves the paused main looper's clock forward by s seconds and runs each task that falls due, so
 * a 60-second countdown ends at once.
 */
internal fun idleFor(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

/** The toast a click shows, or null. */
internal fun toastOf(click: () -> Unit): String? {
    // Clearing earlier toasts first means a click that shows none gives null, not an older toast's
    // text.
    ShadowToast.reset(); click(); return ShadowToast.getTextOfLatestToast()
}

/** Waits for the next started activity and checks it is [cls]. */
internal fun AppTest.opened(cls: KClass<*>): Intent {
    var i: Intent? = null
    // Polls until an activity start has been recorded; the lambda keeps the intent it found.
    waitFor { i = nextStarted(); i != null }
    // Compares class names from the intent's component; an intent without a component throws here.
    assertEquals(cls.java.name, i!!.component!!.className)
    return i!!
}

/**
 * Each call starts a new LoginDeatilesActivity and returns its first fragment of type T, throwing
 * if there is none.
 */
internal inline fun <reified T : Fragment> AppTest.loginTab(): T =
    start<LoginDeatilesActivity>().supportFragmentManager.fragments.first { it is T } as T

/** Login, phone login, area code, register, forgotten password, agreements; the "86", password and empty-field rules. */
class LoginJobsTest : AppTest() {
    private val phone = "13800000000"

    @Test
    fun passwordLoginShowsServerRefusalThenOpensMain() {
        server.addUser(phone, "abc123")
        start<LoginActivity>().root.click(R.id.round_login)
        // Starts the details screen from the intent the login button sent; fragment 0 must be the
        // password tab for the cast to hold.
        val tab = (start<LoginDeatilesActivity>(opened(LoginDeatilesActivity::class)).supportFragmentManager.fragments[0] as AccountPasswordFragment).root
        tab.type(R.id.et_user_account, phone)
        tab.type(R.id.et_pas, "wrong1")
        tab.click(R.id.round_login)
        // After the refusal the same screen stays open, so the test only retypes the password and
        // clicks again.
        waitForToast("wrong password")
        tab.type(R.id.et_pas, "abc123")
        tab.click(R.id.round_login)
        opened(MainActivity::class)
        assertTrue(AppSpInfo.isLogin)
        // The stored personId must be the one the server holds for this phone.
        assertEquals(server.user(phone).personId, AppSpInfo.personId)
    }

    @Test
    fun phoneCodeLoginCountsDownThenLogsIn() {
        server.addUser(phone, "abc123")
        // two taps before the first answer: the screen left, no countdown keeps running
        val twice = Robolectric.buildActivity(LoginDeatilesActivity::class.java).setup()
        val first = (twice.get().supportFragmentManager.fragments.first { it is PhoneLoginFragment }).root
        first.type(R.id.et_user_account, phone)
        // Both taps come before any answer, so two send requests go out (checked next) and both
        // answers arrive later.
        repeat(2) { first.click(R.id.tv_again_get_code) }
        waitFor { server.requests().count { "send_phone_verify_code" in it } == 2 }
        Thread.sleep(1000) // both answers posted
        waitFor { first.countingDown() }
        // Destroys the screen while its countdown is running.
        twice.pause().stop().destroy()
        waitFor { true }
        // ZERO means no task is left on the main looper, so destroying the screen must also cancel
        // the countdown's pending posts.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        val tab = loginTab<PhoneLoginFragment>().root
        tab.type(R.id.et_user_account, phone)
        tab.click(R.id.tv_again_get_code)
        waitFor { tab.countingDown() }
        idleFor(60)
        // After 60 looper seconds the countdown has ended and the button shows the get-code label
        // again.
        assertEquals(str(R.string.getVerificationCode), tab.text(R.id.tv_again_get_code))
        // Enters the latest code the server holds for this phone.
        tab.type(R.id.et_phone_code, server.lastCode(phone))
        tab.click(R.id.round_login)
        opened(MainActivity::class)
        assertTrue(AppSpInfo.isLogin)
    }

    @Test
    fun areaCodePickedIsShownOnEachScreen() {
        val area = start<AreaCodeActivity>()
        val rv = area.findViewById<RecyclerView>(R.id.rv_area)
        waitFor { rv.adapter != null }
        // The list has 8 area codes.
        assertEquals(8, rv.adapter!!.itemCount)
        // Without a measure and layout the RecyclerView creates no rows, and
        // findViewHolderForAdapterPosition would give null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        // Row 1 (the second entry) must return "852" as the CITY_CODE extra.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val result = shadowOf(area).resultIntent
        assertEquals("852", result.getStringExtra(Constan.CITY_CODE))
        fun check(a: Activity, from: View, button: Int, label: Int) {
            from.click(button)
            // Sends the picked result back as if the area list had answered the started request;
            // 100 is passed as the result code.
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, 100, result)
            assertEquals("852", from.text(label))
        }
        // On the register and forgotten-password screens the clicked view and the label are the
        // same view, iv_pas.
        start<RegisteredActivity>().let { check(it, it.root, R.id.iv_pas, R.id.iv_pas) }
        start<ForgetActivity>().let { check(it, it.root, R.id.iv_pas, R.id.iv_pas) }
        start<ChangePhoneActivity>().let { check(it, it.root, R.id.tv_phone_area_code, R.id.tv_phone_area_code) }
        val tab = loginTab<PhoneLoginFragment>()
        // The tab's host activity records the start and receives the result.
        check(tab.requireActivity(), tab.root, R.id.tv_phone_area_code, R.id.tv_phone_area_code)
    }

    @Test
    fun registerWithCodeAndPasswordLogsIn() {
        start<LoginActivity>().root.click(R.id.round_regest)
        val reg = start<RegisteredActivity>(opened(RegisteredActivity::class)).root
        // On the register screen the phone number goes into et_pas.
        reg.type(R.id.et_pas, phone)
        reg.click(R.id.round_nex)
        val code = start<VerificationCodeActivity>(opened(VerificationCodeActivity::class)).root
        // The code screen is already counting down when it opens, so a code was sent on arrival.
        assertTrue(code.countingDown())
        idleFor(60)
        assertFalse(code.countingDown())
        // Once the countdown ends, the button is enabled again and a click starts a new one.
        code.click(R.id.tv_again_get_code)
        waitFor { code.countingDown() }
        code.type(R.id.et_phone_code, server.lastCode(phone))
        code.click(R.id.round_nex)
        val pas = start<NewPasWorldActivity>(opened(NewPasWorldActivity::class)).root
        // Registration sets a first password, so the title is setPassworld.
        assertEquals(str(R.string.setPassworld), pas.text(R.id.tv_regist_title))
        pas.type(R.id.et_pas, "abc123")
        pas.click(R.id.round_login)
        opened(MainActivity::class)
        // The server now holds the password set on this screen.
        assertEquals("abc123", server.user(phone).password)
        assertTrue(AppSpInfo.isLogin)
    }

    @Test
    fun forgottenPasswordSetsNewOneAndLogsIn() {
        server.addUser(phone, "abc123")
        // The type extra 1 sets the changePassworld title.
        val f = start<ForgetActivity>(Intent().putExtra("type", 1)).root
        assertEquals(str(R.string.changePassworld), f.text(R.id.tv_ps))
        f.type(R.id.et_pas, phone)
        f.click(R.id.round_nex)
        val code = start<VerificationCodeActivity>(opened(VerificationCodeActivity::class)).root
        // Read without a reset: the code screen shows this toast when it sends the code on
        // arrival.
        assertEquals(str(R.string.captchaHasBeenSent), ShadowToast.getTextOfLatestToast())
        code.type(R.id.et_phone_code, server.lastCode(phone))
        code.click(R.id.round_nex)
        val pas = start<NewPasWorldActivity>(opened(NewPasWorldActivity::class)).root
        // The forgotten-password flow gets the setNewPassworld title, not the registration one.
        assertEquals(str(R.string.setNewPassworld), pas.text(R.id.tv_regist_title))
        pas.type(R.id.et_pas, "new456")
        pas.click(R.id.round_login)
        opened(MainActivity::class)
        assertEquals("new456", server.user(phone).password)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        // On each of the two screens both links are clicked in order, giving four intents whose
        // "uri" extras are collected.
        val pages = listOf(start<LoginActivity>().root, start<LoginDeatilesActivity>().root).flatMap { screen ->
            listOf(R.id.tv_user_protocol, R.id.tv_privacy).map { screen.click(it); opened(AppWebActivity::class) }
        }.map { it.getStringExtra("uri")!! }
        // Only the last path segment of each address is compared: user agreement first, then
        // privacy, on both screens.
        assertEquals(listOf("agrees", "agreeSelf", "agrees", "agreeSelf"), pages.map { it.substringAfterLast('/') })
        val web = start<AppWebActivity>(Intent().putExtra("uri", pages[1]))
        // The web screen loads exactly the uri it was given.
        assertEquals(pages[1], shadowOf(web.findViewById<android.webkit.WebView>(R.id.wv)).lastLoadedUrl)
    }

    @Test
    fun phonePrefix86IsAddedOnceAndStrippedWhenMatchingTheStoredPhone() {
        // The user is stored without the prefix, yet logging in with "86" typed in front succeeds.
        server.addUser("13886000000", "abc123")
        val tab = loginTab<AccountPasswordFragment>().root
        tab.type(R.id.et_user_account, "8613886000000")
        tab.type(R.id.et_pas, "abc123")
        tab.click(R.id.round_login)
        waitFor { AppSpInfo.isLogin }
        // Stores the logged-in phone in its prefixed form for the checks below.
        AppSpInfo.phone = "8613886000000"
        val f = start<ForgetActivity>().root
        // Neither number matches the stored phone: "13800086000" contains "86", but only in the
        // middle, so it is refused like an unrelated number.
        for (other in listOf("13900000000", "13800086000")) {
            f.type(R.id.et_pas, other)
            assertEquals(other, str(R.string.pleaseEnterLoginActivity), toastOf { f.click(R.id.round_nex) })
        }
        // Equals the stored "8613886000000" once its leading "86" is taken off, so the flow goes
        // on.
        f.type(R.id.et_pas, "13886000000")
        f.click(R.id.round_nex)
        opened(VerificationCodeActivity::class)
        // The code is requested for "8613886000000", with the prefix added once and not doubled.
        assertTrue(server.lastCode("8613886000000") != null)
    }

    @Test
    fun passwordRuleNeedsSixToSixteenLettersAndDigits() {
        val pas = start<NewPasWorldActivity>(Intent().putExtra("phone", phone).putExtra("type", "2")).root
        // Each fails one rule: 5 characters, no digit, no letter, an underscore, 17 characters.
        for (bad in listOf("abc12", "abcdef", "123456", "abc_123", "abcdefgh123456789")) {
            pas.type(R.id.et_pas, bad)
            assertEquals(bad, str(R.string.pleaseSetTheCorrectPassworld), toastOf { pas.click(R.id.round_login) })
        }
        // No rejected password reaches the server.
        assertTrue(server.requests().isEmpty())
        // Exactly 16 characters, with an upper-case letter, is accepted, so the upper bound is
        // inclusive.
        pas.type(R.id.et_pas, "Abcdefgh12345678")
        pas.click(R.id.round_login)
        waitFor { AppSpInfo.isLogin }
        assertEquals("Abcdefgh12345678", server.user(phone).password)
    }

    @Test
    fun emptyFieldsToastAndSendNothing() {
        val account = loginTab<AccountPasswordFragment>().root
        // Filling the account on the password tab leaves only the password empty there.
        account.type(R.id.et_user_account, phone)
        val tab = loginTab<PhoneLoginFragment>().root
        val extras = Intent().putExtra("phone", phone).putExtra("type", "2")
        // a to b to c nests as Pair(Pair(screen, button), message), so each case gives a view, the
        // id to click and the expected toast.
        val cases = listOf(
            account to R.id.round_login to R.string.accountOrPassworldCannotBeEmpty,
            tab to R.id.tv_again_get_code to R.string.pleaseInputPhone,
            start<RegisteredActivity>().root to R.id.round_nex to R.string.phoneNumberCannotBeEmpty,
            start<ForgetActivity>().root to R.id.round_nex to R.string.phoneNumberCannotBeEmpty,
            start<ChangePhoneActivity>().root to R.id.round_nex to R.string.phoneNumberCannotBeEmpty,
            start<VerificationCodeActivity>(extras).root to R.id.round_nex to R.string.verificationCodeMustBeFilled,
            start<ConfimBindPhoneActivity>(extras).root to R.id.round_nex to R.string.verificationCodeMustBeFilled,
            start<NewPasWorldActivity>(extras).root to R.id.round_login to R.string.passwordCanNotBeBlank)
        for ((screen, message) in cases) assertEquals(str(message), toastOf { screen.first.click(screen.second) })
        tab.type(R.id.et_user_account, phone)
        // With a phone but no code, the phone tab's login shows the same message as the password
        // tab.
        assertEquals(str(R.string.accountOrPassworldCannotBeEmpty), toastOf { tab.click(R.id.round_login) })
        waitFor { true }
        // Any recorded request goes into the failure message; none may be sent.
        assertTrue(server.requests().toString(), server.requests().isEmpty())
    }
}
