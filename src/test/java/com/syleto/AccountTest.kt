/*
 * Drives the login, register, password and support screens and the settings tab through their
 * views, as a user would. Each test then checks the app's state in ApplicationGlobal and what the
 * backend server recorded. Local field checks toast during the click itself, because click idles
 * the main looper, so those toasts are asserted at once. Server replies come on other threads and
 * are awaited with waitFor. Tests that need an account make one with account(), or make one and
 * log in with signUp().
 */
package com.syleto

import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import com.syleto.activities.ChangePasswordActivity
import com.syleto.activities.ForgotPasswordActivity
import com.syleto.activities.LoginActivity
import com.syleto.activities.RegisterActivity
import com.syleto.activities.SplashActivity
import com.syleto.activities.SupportActivity
import com.syleto.activities.WebActivity
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 9 to 13, 17 and 18: the account screens and the settings tab. */
class AccountTest : AppTest() {
    /**
     * Types each (view id, text) pair, then clicks the button. Text typed earlier stays in the
     * fields, so a later call changes only what it names. In the login check the third submit
     * types just the password and still sends the email typed by the second.
     */
    private fun <A : android.app.Activity> A.submits(button: Int, vararg fields: Pair<Int, String>) =
        apply { fields.forEach { type(it.first, it.second) }; click(button) }

    @Test
    fun loginFromSettingsKeepsTheSession() {
        val email = account()
        val main = start()
        // next() opens whatever MainActivity last asked to start, here the login screen.
        settings(main).click(R.id.tvLogin)
        val login: LoginActivity = next(main)
        login.submits(R.id.btnLogin, R.id.etEmail to email, R.id.etPassword to PASSWORD)
        // The login screen finishes only after the server's reply is handled, so its finishing
        // marks the end of the login.
        waitFor("login") { login.isFinishing }
        assertEquals(email, ApplicationGlobal.profile!!.email)
        // The session is kept both in memory and in the preferences, and the saved profile is text
        // that holds the email.
        assertEquals(ApplicationGlobal.sessionId, ApplicationGlobal.prefsManager.sessionId)
        assertTrue(ApplicationGlobal.prefsManager.profile.contains(email))
        assertEquals(FirebaseMessaging.getInstance().token.result, server.users.last().deviceToken)
    }

    @Test
    fun loginChecksItsFieldsAndShowsTheServersRefusal() {
        val email = account()
        val login = open(LoginActivity::class.java)
        // With all fields empty the email is checked first, and no request is sent.
        login.submits(R.id.btnLogin)
        assertEquals("Enter Email", toast)
        login.submits(R.id.btnLogin, R.id.etEmail to email)
        assertEquals("Enter Password", toast)
        // The email left from the previous submit plus a wrong password reaches the server, whose
        // refusal arrives later as a toast and leaves no session.
        login.submits(R.id.btnLogin, R.id.etPassword to "wrong")
        waitFor("refusal") { toast == "Wrong email or password" }
        assertFalse(login.isFinishing)
        assertEquals("", ApplicationGlobal.sessionId)
    }

    @Test
    fun registerFromLoginsLink() {
        val login = open(LoginActivity::class.java)
        val link = login.findViewById<TextView>(R.id.tvPrivacy)
        assertEquals("Don't have an account? Register Here", link.text.toString())
        (link.text as Spanned).getSpans(0, link.length(), ClickableSpan::class.java).single().onClick(link)
        val register: RegisterActivity = next(login)
        register.submits(R.id.btnRegister, R.id.etEmail to "new@example.com", R.id.etPassword to PASSWORD,
            R.id.etConfirmPassword to PASSWORD)
        waitFor("registered") { register.isFinishing }
        assertEquals("new@example.com", server.users.last().email)
        assertEquals(ApplicationGlobal.sessionId, ApplicationGlobal.prefsManager.sessionId)
        assertEquals("new@example.com", ApplicationGlobal.profile!!.email)
    }

    @Test
    fun registerChecksItsFieldsAndATakenEmail() {
        val taken = account()
        val register = open(RegisterActivity::class.java)
        // The checks run in this order: email, password, confirm password, equality of the two,
        // and only then the server, which refuses an email it already has.
        register.submits(R.id.btnRegister)
        assertEquals("Enter Email", toast)
        register.submits(R.id.btnRegister, R.id.etEmail to taken)
        assertEquals("Enter Password", toast)
        register.submits(R.id.btnRegister, R.id.etPassword to PASSWORD)
        assertEquals("Enter confirm password", toast)
        register.submits(R.id.btnRegister, R.id.etConfirmPassword to "other")
        assertEquals("Password and confirm password must be same", toast)
        register.submits(R.id.btnRegister, R.id.etConfirmPassword to PASSWORD)
        waitFor("refusal") { toast == "This email is already registered" }
        assertFalse(register.isFinishing)
    }

    @Test
    fun forgotPasswordFromLogin() {
        val email = account()
        val login = open(LoginActivity::class.java).click(R.id.tvForgotPassword)
        val forgot: ForgotPasswordActivity = next(login)
        // An empty email is refused locally and an unknown one by the server; a known one closes
        // the screen with the server's message.
        forgot.submits(R.id.btnSubmit)
        assertEquals("Please enter email", toast)
        forgot.submits(R.id.btnSubmit, R.id.etEmail to "nobody@example.com")
        waitFor("refusal") { toast == "No account with this email" }
        forgot.submits(R.id.btnSubmit, R.id.etEmail to email)
        waitFor("reply") { forgot.isFinishing }
        assertEquals("A link to reset your password is on its way to $email", toast)
        assertEquals("forgotPassword: $email", server.requests.last())
    }

    @Test
    fun changePasswordFromSettings() {
        signUp()
        val main = start()
        settings(main).click(R.id.tvChangePassword)
        val change: ChangePasswordActivity = next(main)
        change.submits(R.id.btnSubmit, R.id.etOldPassword to PASSWORD, R.id.etNewPassword to "newpass",
            R.id.etConfirmPassword to "newpass")
        waitFor("changed") { change.isFinishing }
        assertEquals("newpass", server.users.last().password)
    }

    @Test
    fun changePasswordChecksItsFieldsAndTheOldPassword() {
        signUp()
        val change = open(ChangePasswordActivity::class.java)
        // Local checks run in the order old, new, confirm, match. The wrong old password is caught
        // only by the server, which keeps the stored password.
        change.submits(R.id.btnSubmit)
        assertEquals("Enter old password", toast)
        change.submits(R.id.btnSubmit, R.id.etOldPassword to "wrong")
        assertEquals("Enter new password", toast)
        change.submits(R.id.btnSubmit, R.id.etNewPassword to "newpass")
        assertEquals("Enter confirm password", toast)
        change.submits(R.id.btnSubmit, R.id.etConfirmPassword to "other")
        assertEquals("New password and confirm password must be same", toast)
        change.submits(R.id.btnSubmit, R.id.etConfirmPassword to "newpass")
        waitFor("refusal") { toast == "Old password is incorrect" }
        assertFalse(change.isFinishing)
        assertEquals(PASSWORD, server.users.last().password)
    }

    @Test
    fun settingsShowsLoginOnlyWhenLoggedOut() {
        // Logged out, only login and privacy policy show. filter keeps this list's order, so that
        // is the order compared.
        val settings = settings(start())
        val shown = listOf(R.id.tvLogin, R.id.tvPrivacyPolicy, R.id.tvWallet, R.id.tvPurchasedGreetings,
            R.id.tvChangePassword, R.id.tvSupport, R.id.tvLogout, R.id.llInfo)
            .filter { settings.view<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(R.id.tvLogin, R.id.tvPrivacyPolicy), shown)
    }

    @Test
    fun logoutAsksThenRestartsLoggedOut() {
        val email = signUp()
        val settings = settings(start())
        assertEquals(email.substringBefore("@"), settings.text(R.id.tvName))
        assertEquals(email, settings.text(R.id.tvEmail))
        assertEquals(View.GONE, settings.view<View>(R.id.tvLogin).visibility)
        settings.click(R.id.tvLogout)
        answer("Are you sure you want to Logout?", DialogInterface.BUTTON_POSITIVE)
        assertEquals("", ApplicationGlobal.sessionId)
        assertEquals("", ApplicationGlobal.prefsManager.sessionId)
        // Confirming logout clears both session copies and restarts at SplashActivity with
        // FLAG_ACTIVITY_CLEAR_TASK. The mask lets other flags be set too.
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun supportSendsTheMessage() {
        val email = signUp()
        val main = start()
        settings(main).click(R.id.tvSupport)
        val support: SupportActivity = next(main)
        assertEquals(email, support.text(R.id.etEmail))
        // A message of spaces only is not sent: a quarter second later the screen is still open.
        support.submits(R.id.btnSubmit, R.id.etMessage to "   ")
        settle()
        assertFalse(support.isFinishing)
        support.submits(R.id.btnSubmit, R.id.etMessage to "Where is my greeting?")
        waitFor("reply") { support.isFinishing }
        assertEquals("Thanks, we will get back to you soon", toast)
        assertEquals("support from $email: Where is my greeting?", server.requests.last())
    }

    @Test
    fun privacyPolicyShowsTheServersPage() {
        val main = start()
        settings(main).click(R.id.tvPrivacyPolicy)
        val web: WebActivity = next(main)
        assertEquals(Constants.base_url + "privacy_policy", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
