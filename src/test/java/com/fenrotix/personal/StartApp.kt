/*
 * Starts the app's launcher activity under Robolectric and prints what appears, without asserting
 * anything. It can first point the app at another server, and it can register and log in a phone
 * before any activity exists, so the launcher starts with that login state already stored in
 * AppSpInfo. If the launcher starts another activity during setup, the run follows that first
 * started intent once. It then lets pending replies arrive and prints the final screen's class and
 * the text of its visible views.
 */
package com.fenrotix.personal

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.sp.AppSpInfo
import retrofit2.Response
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start: the launcher activity through its MAIN/LAUNCHER intent under Robolectric,
 * against the server at -Dapi.url; prints the screen that opens and its visible texts. With
 * -Dstart.phone (and -Dstart.password) it first signs that phone up and logs it in on the server.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Runs before login and before any activity is built, so all later steps use the new
        // value; without -Dapi.url the existing value stays.
        System.getProperty("api.url")?.let { Constan.SERVER_URL = it }
        // Runs only when -Dstart.phone is set; the password falls back to abc123 when
        // -Dstart.password is missing.
        System.getProperty("start.phone")?.let { login(it, System.getProperty("start.password", "abc123")) }
        // The !! fails the run if the package declares no MAIN/LAUNCHER activity.
        val launch = App.app.packageManager.getLaunchIntentForPackage(App.app.packageName)!!
        // The class named in the intent is loaded reflectively and narrowed to Activity, so
        // buildActivity can create it with that same intent and run it up to resumed.
        var activity: android.app.Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className)
            .asSubclass(android.app.Activity::class.java), launch).setup().get()
        // Only the first intent started during setup is followed, and its activity replaces the
        // one that gets printed; an activity started by that second screen is not followed.
        shadowOf(activity).nextStartedActivity?.let { next: Intent ->
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className)
                .asSubclass(android.app.Activity::class.java), next).setup().get()
        }
        // The real one-second sleep lets network replies come in, and idling the main looper then
        // runs the callbacks they posted before the views are read.
        Thread.sleep(1000)
        ShadowLooper.idleMainLooper()
        println("Screen: " + activity.javaClass.name)
        printTexts(activity.window.decorView)
    }

    private fun login(phone: String, password: String) {
        var model: LoginModel? = null
        // The same callback serves both requests: succes stores the body in model, and faile
        // throws IllegalStateException through error(), which ends the run.
        val callBack = object : RetrofitCallBack<LoginModel> {
            override fun succes(response: Response<LoginModel>) { model = response.body() }
            override fun faile() = error("server not reachable")
        }
        LoginRetrofit().sendStartRegisteredPhone(phone, password, callBack)
        // No timeout applies here; the loop ends only when succes sets model, or when faile
        // throws.
        while (model == null) ShadowLooper.idleMainLooper()
        // Cleared so the next wait does not end at once on the registration reply.
        model = null
        LoginRetrofit().getLoginDate("0", phone, password, callBack)
        while (model == null) ShadowLooper.idleMainLooper()
        // The login reply alone decides the stored state: isLogin is true only when code is "1",
        // and a null data leaves authorization and personId empty.
        AppSpInfo.isLogin = model!!.code == "1"
        AppSpInfo.authorization = model!!.data?.authorization ?: ""
        AppSpInfo.personId = model!!.data?.personId ?: ""
    }

    /**
     * Walks the tree depth-first and prints each shown TextView with non-blank text, including
     * subclasses such as Button; a view that is not shown cuts off its whole subtree.
     */
    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
