package com.syleto

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.syleto.activities.MainActivity
import com.syleto.activities.LoginActivity
import com.syleto.activities.SplashActivity
import com.syleto.fragments.SettingsFragment
import com.syleto.webservices.RestClient
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubs.BackendServer
import java.time.Duration

/** The app under Robolectric against the backend stand-in, driven as a user drives it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = BackendServer.shared
    val app get() = RuntimeEnvironment.getApplication()
    val toast: String? get() = ShadowToast.getTextOfLatestToast()
    val dialog get() = ShadowDialog.getLatestDialog()

    @Before
    fun playableMedia() {
        // Robolectric's MediaPlayer plays what it is told about: every source here lasts 1.2 s
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1200, 0) }
    }

    private val opened = mutableListOf<ActivityController<*>>()

    /** Closes what the test opened, as leaving the app would: nothing of it hears the next test's broadcasts. */
    @After
    fun close() = opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    fun <A : Activity> open(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()

    /** Runs the main thread (and its clock) until the condition holds: the backend answers on other threads. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        } while (!condition().also { if (!it) Thread.sleep(5) })
    }

    fun idle() = waitFor("idle") { true }

    /** The activity made again, as a rotation makes it, from the state it saved. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> recreate(activity: A): A =
        (opened.single { it.get() === activity } as ActivityController<A>).recreate().get().also { idle() }

    /** Lets a quarter of a second pass, for what must not happen. */
    fun settle() = (System.currentTimeMillis() + 250).let { end -> waitFor("time") { System.currentTimeMillis() > end } }

    /** The app as a user starts it: the launcher, SplashActivity, opens MainActivity, which loads the names. */
    fun start(): MainActivity {
        val main: MainActivity = next(open(SplashActivity::class.java))
        waitFor("names") { main.nameFragment.nameList.isNotEmpty() }
        return main
    }

    /** On the home tab, types a name and taps the first row that matches it. */
    fun openName(main: MainActivity, name: String) {
        main.nameFragment.type(R.id.etNAme, name)
        main.nameFragment.view<LinearLayout>(R.id.llNameList).getChildAt(0).performClick()
        idle()
    }

    /** The activity that [from] asked to start, created. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className) as Class<T>
        return open(type, intent)
    }

    /** A new account on the server, with the coins it is given there. */
    fun account(coins: Int = 0): String {
        val email = "user${server.users.size + 1}@example.com"
        val map = hashMapOf("email" to email, "password" to PASSWORD, "device_type" to "1", "device_token" to "")
        assertEquals(200, RestClient.get().signUp(map).execute().body()!!.statusCode)
        server.users.last().coin = coins
        return email
    }

    /** Logs the app in through its login screen. */
    fun logIn(email: String, password: String = PASSWORD): LoginActivity =
        open(LoginActivity::class.java).type(R.id.etEmail, email)
            .type(R.id.etPassword, password).click(R.id.btnLogin)

    /** A new account with the app logged in to it. */
    fun signUp(coins: Int = 0) = account(coins).also { email -> logIn(email).let { waitFor("login") { it.isFinishing } } }

    /** The settings tab, selected. */
    fun settings(main: MainActivity): SettingsFragment {
        main.findViewById<TabLayout>(R.id.rlTab).getTabAt(1)!!.select()
        idle()
        return main.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
    }

    fun <A : Activity> A.type(id: Int, text: String) = apply { findViewById<EditText>(id).setText(text) }
    fun <A : Activity> A.click(id: Int) = apply { findViewById<View>(id).performClick(); idle() }
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun <F : Fragment> F.type(id: Int, text: String) = apply { requireView().findViewById<EditText>(id).setText(text) }
    fun <F : Fragment> F.click(id: Int) = apply { requireView().findViewById<View>(id).performClick(); idle() }
    fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)
    val MainActivity.stacked: Fragment? get() = supportFragmentManager.findFragmentById(R.id.frameMAin)

    /** Answers the latest AlertDialog, after checking its message. */
    fun answer(message: String, button: Int) {
        val alert = dialog as AlertDialog
        assertEquals(message, alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(button).performClick()
        idle()
    }

    companion object {
        const val PASSWORD = "secret1"
    }
}
