/*
 * Drives the settings and help screens end to end from the launcher. Each test starts the app
 * through launch(), which primes preferences, clears the static caller ID, reports a network and
 * runs the launcher intent in a HelpRun. Helpers then tap views, pick list rows, fill forms and
 * sign up on the login wall that guarded actions open. Assertions read dialogs, toasts, the
 * intents HelpRun recorded and the accounts and mails BackendServer stores. HelpRun plays the
 * system: nothing moves between taps until follow() is called, so every action that starts a
 * screen or posts work is followed by one.
 */
package fax.app

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import backend.BackendServer
import com.google.firebase.auth.PhoneAuthStandIn
import fax.app.Fragments.CallerId
import fax.app.Fragments.SettingFragment
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Settings and help, as a user runs them from the launcher: onboarding, caller ID,
 * notification settings, contact support, feedback mail, rating, about,
 * policies and FAQ.
 */
class SettingsHelpJobsTest : AppTest() {
    /**
     * Read anew on each use, so each call gets the application the current test runs in.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** Starts the app from its launcher; a returning user has seen the welcome card and the rating popup. */
    private fun launch(returning: Boolean = true): HelpRun {
        // commit() writes synchronously, so the app reads these values on its very first start.
        if (returning) prefs.edit().putBoolean("home_welcome_shown", true).putInt("RateCount", 5).commit()
        // Cleared before each start, so a caller ID seen afterwards was read by the app at start
        // rather than left in the static field by an earlier run.
        Constant.caller_id = ""
        online()
        val s = HelpRun()
        s.start(Host.launcherIntent(), 60_000)
        // A longer quiet window than the default, since the start talks to the backend and chains
        // several screens.
        s.follow(60_000, 3_000)
        return s
    }

    /** The device is on a validated network, as a phone with internet is. */
    private fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val nc = ShadowNetworkCapabilities.newInstance()
        for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) shadowOf(nc).addCapability(c)
        // Applied to whatever network the shadow reports as active.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, nc)
    }

    /**
     * Clicks the menu of the last Home started, even when another screen is in front.
     */
    private fun menu(s: HelpRun, id: Int) {
        shadowOf(s.find<Home>()).clickMenuItem(id)
        s.follow()
    }

    private fun click(a: Activity, id: Int) = Host.tap(a.findViewById<View>(id))

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** Signs a new account up on the login wall in front, as the user would. */
    private fun signUp(s: HelpRun, email: String) {
        // The action just taken must have opened the login wall; otherwise this cast fails.
        val login = s.front() as ForceLoginActivity
        type(login, R.id.editEmail, email)
        // The email is submitted first; the password fields are filled only after follow() has let
        // the wall move on to the sign-up step.
        click(login, R.id.txtContinue)
        s.follow(20_000)
        type(login, R.id.editPassword, PASSWORD)
        type(login, R.id.editConfirmPasssword, PASSWORD)
        click(login, R.id.txtSignUp)
        s.follow(20_000)
        // The app marks a successful sign-up with the "faxisloggedin" preference.
        assertTrue("signed up", prefs.getBoolean("faxisloggedin", false))
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * An empty string when the latest dialog has no message view, so callers can compare or call
     * contains() without a null check.
     */
    private fun dialogMessage(): String =
        dialog().findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""

    /**
     * Handles both AlertDialog classes the app may show; any other dialog fails the test with its
     * own description.
     */
    private fun dialogButton(which: Int) {
        when (val d = dialog()) {
            is androidx.appcompat.app.AlertDialog -> Host.tap(d.getButton(which))
            is android.app.AlertDialog -> Host.tap(d.getButton(which))
            else -> throw AssertionError("no alert in front: $d")
        }
    }

    /**
     * The fragment shown in the main container of the screen in front; null when the container is
     * empty.
     */
    private fun shown(s: HelpRun): Any? =
        (s.front() as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_container)

    /**
     * The second launch also passes returning = false, so skipping the welcome screen there comes
     * from what the app stored itself during the first run.
     */
    @Test
    fun onboardingOnFirstRunLeadsToThePaywallAndTheRatingPopupComesNextTime() {
        val first = launch(returning = false)
        val welcome = first.front()
        assertTrue(welcome is WelcomeScreen)
        assertTrue(Host.visibleTexts(welcome).contains("Get started"))
        click(welcome, R.id.buy_number)
        first.follow(20_000)
        // unsubscribed, with outbound plans on offer: the outbound paywall
        assertTrue(first.front() is OutBoundWelcome)

        val next = launch(returning = false)
        assertFalse(next.activities.any { it.get() is WelcomeScreen })
        val rate = next.front()
        assertTrue(rate is Ratefax)
        assertEquals("How do you like the app?", dialogMessage())
        dialogButton(Dialog.BUTTON_NEUTRAL)
        next.follow()
        // The neutral answer moves RateCount to 1 and closes the rating screen.
        assertEquals(1, prefs.getInt("RateCount", 0))
        assertTrue(rate.isFinishing)
    }

    private fun openCallerId(s: HelpRun): CallerId {
        menu(s, R.id.home_menu_caller_id)
        return shown(s) as CallerId
    }

    /**
     * Only the national number is typed; the country code field already shows "+1".
     */
    private fun requestCode(s: HelpRun, screen: CallerId, number: String) {
        screen.view!!.findViewById<EditText>(R.id.mCallerIdNumber).setText(number)
        Host.tap(screen.view!!.findViewById<View>(R.id.mVerifyCallerId))
        s.follow(20_000)
    }

    private fun enterCode(s: HelpRun, screen: CallerId, code: String) {
        val boxes = listOf(R.id.editFirst, R.id.editSecond, R.id.editThird, R.id.editFourth, R.id.editFifth, R.id.editSixth)
        // Types one digit per box, so a code shorter than six leaves the last boxes empty; a
        // longer one would run past the list.
        for (i in code.indices) screen.view!!.findViewById<EditText>(boxes[i]).setText(code.substring(i, i + 1))
        Host.tap(screen.view!!.findViewById<View>(R.id.mVerifyOTP))
        s.follow(20_000)
    }

    @Test
    fun callerIdIsCheckedBySmsAndKeptForTheFaxes() {
        val s = launch()
        val screen = openCallerId(s)
        assertEquals("+1", screen.mCountryCode!!.text.toString())
        requestCode(s, screen, "2015550123")
        assertEquals(View.VISIBLE, screen.view!!.findViewById<View>(R.id.linearOTP).visibility)
        // The code is looked up under the full number, country code first, as the app sends it.
        val code = PhoneAuthStandIn.lastCodeSentTo("+12015550123")
        assertNotNull(code)
        enterCode(s, screen, code!!)
        // The confirmation shows the number as digits only, without the plus sign.
        assertTrue(dialogMessage().contains("12015550123"))
        dialogButton(Dialog.BUTTON_POSITIVE)
        s.follow()
        assertEquals("12015550123", Constant.caller_id)
        assertTrue(s.front() is Home)

        // the server keeps it: the next start reads it back as the number sent with each fax
        launch()
        // launch() clears the static first, so this value was fetched again from the server.
        assertEquals("12015550123", Constant.caller_id)
    }

    @Test
    fun callerIdRefusesAWrongCodeAnIncompleteCodeAnInvalidNumberAndTheSameNumberAgain() {
        val s = launch()
        var screen = openCallerId(s)
        screen.view!!.findViewById<EditText>(R.id.mCallerIdNumber).setText("12")
        // A two-digit number leaves the verify button not clickable.
        assertFalse(screen.view!!.findViewById<View>(R.id.mVerifyCallerId).isClickable)

        requestCode(s, screen, "2015550123")
        val code = PhoneAuthStandIn.lastCodeSentTo("+12015550123")!!
        enterCode(s, screen, code.substring(0, 5))
        assertEquals("Please Enter OTP", ShadowToast.getTextOfLatestToast())
        // Picks a code that cannot match the real one: "111111" when the real code is "000000",
        // otherwise "000000".
        val wrong = if (code == "000000") "111111" else "000000"
        enterCode(s, screen, wrong)
        assertEquals("Please enter a valid caller id.", dialogMessage())
        dialogButton(Dialog.BUTTON_POSITIVE)
        s.follow()
        // A rejected code empties the boxes, and no caller ID is set.
        assertEquals("", screen.view!!.findViewById<EditText>(R.id.editFirst).text.toString())
        assertEquals("", Constant.caller_id)

        enterCode(s, screen, code)
        dialogButton(Dialog.BUTTON_POSITIVE)
        s.follow()
        assertEquals("12015550123", Constant.caller_id)
        screen = openCallerId(s)
        requestCode(s, screen, "2015550123")
        assertEquals(app.getString(R.string.caller_id_already_set), dialogMessage())
        // Asking again for the number already set is refused before any SMS, so the code row stays
        // hidden.
        assertEquals(View.GONE, screen.view!!.findViewById<View>(R.id.linearOTP).visibility)
    }

    /**
     * Finds the settings row by title, ignoring case; first() throws if no row matches.
     */
    private fun settingsRow(s: HelpRun, title: String) {
        menu(s, R.id.home_menu_settings)
        val list = (shown(s) as SettingFragment).view!!.findViewById<ListView>(R.id.mSettingList)
        val row = (0 until list.adapter.count).first {
            (list.adapter.getItem(it) as NavItem).mTitle.equals(title, ignoreCase = true)
        }
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        s.follow(20_000)
    }

    private fun switch(s: HelpRun, id: Int): Switch = (shown(s) as EmailNotification_new).view!!.findViewById(id)

    /**
     * The notification row sends a guest to the login wall, and signing up lands on the
     * notification screen itself. Email and attachment switches stay disabled until the email is
     * verified.
     */
    @Test
    fun notificationSettingsAskAGuestToLogInAndKeepEmailOffWhileUnverified() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val s = launch()
        settingsRow(s, app.getString(R.string.notification))
        signUp(s, "notify@example.com")
        assertTrue(shown(s) is EmailNotification_new)
        assertTrue(switch(s, R.id.switchNotification).isChecked)
        assertFalse(switch(s, R.id.switchEmail).isEnabled)
        assertFalse(switch(s, R.id.switchAttach).isEnabled)

        Host.tap(switch(s, R.id.switchNotification))
        Host.tap((shown(s) as EmailNotification_new).view!!.findViewById<View>(R.id.submitBtn))
        s.follow(20_000)
        val account = BackendServer.account("notify@example.com")!!
        // Turning push off is stored as "0" on the server and as 0 in PushNotification; email
        // notify stays "0" while unverified.
        assertEquals("0", account["push_notify"])
        assertEquals("0", account["email_notify"])
        assertEquals(0, prefs.getInt("PushNotification", 1))
        assertEquals(app.getString(R.string.notifiaction_setting_changed), dialogMessage())
        dialogButton(Dialog.BUTTON_POSITIVE)
        s.follow()
        assertTrue(shown(s) is SettingFragment)
    }

    @Test
    fun aVerifiedEmailCanBeSwitchedAndEmailOffTakesTheAttachmentOff() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        var s = launch()
        settingsRow(s, app.getString(R.string.notification))
        signUp(s, "verified@example.com")
        // Verifies the email on the server only, so the app is started again to read the new
        // state.
        BackendServer.verifyEmail("verified@example.com")

        s = launch()
        settingsRow(s, app.getString(R.string.notification))
        val email = switch(s, R.id.switchEmail)
        val attach = switch(s, R.id.switchAttach)
        assertTrue(email.isEnabled)
        // Taps only where needed, so both switches end up on whatever the account's saved state
        // was.
        if (!email.isChecked) Host.tap(email)
        if (!attach.isChecked) Host.tap(attach)
        assertTrue(attach.isEnabled && attach.isChecked)
        Host.tap(email)
        // Turning email off also disables and unchecks the attachment switch; turning it back on
        // leaves the attachment to be tapped again.
        assertFalse(attach.isEnabled || attach.isChecked)
        Host.tap(email)
        Host.tap(attach)
        Host.tap((shown(s) as EmailNotification_new).view!!.findViewById<View>(R.id.submitBtn))
        s.follow(20_000)
        val account = BackendServer.account("verified@example.com")!!
        assertEquals("1", account["email_notify"])
        assertEquals("1", account["email_attach_notify"])
    }

    /**
     * Opens the subject list and taps the row whose text matches the string resource.
     */
    private fun pickSubject(s: HelpRun, contact: ContactUsCommon, subject: Int) {
        click(contact, R.id.editSubject)
        s.follow()
        val list = contact.mListviewRequest!!
        val row = (0 until list.adapter.count).first {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.txtIndustryType).text == app.getString(subject)
        }
        // getChildAt counts from the first visible row, hence the offset; the row must be on
        // screen, or the child is null.
        Host.tap(list.getChildAt(row - list.firstVisiblePosition).findViewById<View>(R.id.txtIndustryType))
        s.follow()
    }

    private fun openContact(s: HelpRun): ContactUsCommon {
        menu(s, R.id.home_menu_contact)
        return s.front() as ContactUsCommon
    }

    @Test
    fun aSupportTicketIsSentAfterLoginAndSalesAreOneTapAway() {
        val s = launch()
        val contact = openContact(s)
        // Before login, the contact screen invites the user to log in.
        assertEquals(app.getString(R.string.LogintoyouriFaxaccount), contact.txtLoggedIn.text.toString())
        // not a user yet: contact sales opens the enterprise quote form
        click(contact, R.id.txtNotUser)
        s.follow()
        click(contact, R.id.cardContactSales)
        s.follow()
        // The sales entry opens the enterprise quote page in Cancel_SubscriptionActivity's web
        // view.
        val quote = s.front() as Cancel_SubscriptionActivity
        assertEquals("https://web.service.example/get-quote?type=webview", shadowOf(quote.webView).lastLoadedUrl)
        assertEquals(app.getString(R.string.EnterpriseQuote), quote.supportActionBar!!.title)
        quote.finish()
        s.follow()
        click(contact, R.id.txtUser)
        pickSubject(s, contact, R.string.GeneralQuestion)
        type(contact, R.id.editName, "Ann")
        type(contact, R.id.editMessage, "My fax did not arrive.")
        click(contact, R.id.cardSendMail)
        s.follow()
        // Sending while logged out opens the login wall; after sign-up the form is still filled in
        // and shows the new account.
        signUp(s, "ann@example.com")
        assertTrue(contact.txtLoggedIn.text.toString().endsWith("ann@example.com"))

        click(contact, R.id.cardSendMail)
        s.follow(20_000)
        assertTrue(dialogMessage().startsWith("Your ticket #1 has been created"))
        // BackendServer records each mail as fields joined by "|": recipient, subject, then the
        // rest.
        assertTrue(BackendServer.mails().any { it.startsWith("ann@example.com|Ticket #1: General question|") })
        dialogButton(Dialog.BUTTON_POSITIVE)
        s.follow()
        assertTrue(contact.isFinishing)
    }

    /**
     * The file is a PDF header followed by the given number of zero bytes, so its size is bytes +
     * 9. The chooser's answer hands back its file URI.
     */
    private fun attach(s: HelpRun, contact: ContactUsCommon, bytes: Int): java.io.File {
        val file = java.io.File(app.cacheDir, "report.pdf")
        file.outputStream().use { out -> out.write("%PDF-1.4\n".toByteArray()); out.write(ByteArray(bytes)) }
        s.answer = { if (it.action == Intent.ACTION_CHOOSER) Pair(Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file))) else null }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        click(contact, R.id.txtBrowse)
        // the storage permission is asked for first; the user allows it
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // 0 is PackageManager.PERMISSION_GRANTED; delivering it opens the chooser that answer
        // replies to.
        contact.onRequestPermissionsResult(8, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(0))
        s.follow()
        assertEquals("report.pdf", contact.txtDocument.text.toString())
        return file
    }

    @Test
    fun theSupportFormRefusesEmptyFieldsAndTooLargeFilesAndOffersSales() {
        val s = launch()
        var contact = openContact(s)
        click(contact, R.id.cardSendMail)
        s.follow()
        signUp(s, "bob@example.com")

        // nothing chosen, then a cancellation without its reason, then no name: the same refusal
        click(contact, R.id.cardSendMail)
        // The empty form is refused at once, so no follow() is needed before reading the dialog.
        assertEquals(app.getString(R.string.Pleaseentervaliddetails), dialogMessage())
        pickSubject(s, contact, R.string.Cancellations)
        type(contact, R.id.editName, "Bob")
        type(contact, R.id.editMessage, "Please cancel my plan.")
        click(contact, R.id.cardSendMail)
        assertEquals(app.getString(R.string.Pleaseentervaliddetails), dialogMessage())
        pickSubject(s, contact, R.string.BugTechIssue)
        // A bug report has no reason field; the reason row is only for cancellations.
        assertEquals(View.GONE, contact.findViewById<View>(R.id.rlReason).visibility)
        type(contact, R.id.editName, "")
        click(contact, R.id.cardSendMail)
        assertEquals(app.getString(R.string.Pleaseentervaliddetails), dialogMessage())
        // None of the refused attempts reached the server.
        assertTrue(BackendServer.mails().none { it.contains("Ticket #") })

        // a file over the server's limit is refused; the screen closes on the server's answer
        type(contact, R.id.editName, "Bob")
        // 6 × 1024 × 1024 zero bytes plus the header: more than the 5 MB the server's answer
        // names.
        attach(s, contact, 6 * 1024 * 1024)
        click(contact, R.id.cardSendMail)
        s.follow(60_000, 5_000)   // the upload runs off the main thread
        assertEquals("Please attach a file of at most 5 MB.", dialogMessage())
        dialogButton(Dialog.BUTTON_POSITIVE)
        s.follow()
        // The server's refusal closes the contact screen, so the next ticket needs a fresh one.
        assertTrue(contact.isFinishing)

        // a small PDF goes with the ticket
        contact = openContact(s)
        pickSubject(s, contact, R.string.BugTechIssue)
        type(contact, R.id.editName, "Bob")
        type(contact, R.id.editMessage, "The scan is blank.")
        attach(s, contact, 1000)
        click(contact, R.id.cardSendMail)
        s.follow(20_000)
        // This ticket is still #1, so the refused upload created none.
        assertTrue(dialogMessage().startsWith("Your ticket #1 has been created"))
        dialogButton(Dialog.BUTTON_POSITIVE)
    }

    /**
     * The last chooser the app started, unwrapped to the intent it offers; throws if there was
     * none.
     */
    private fun mailIntent(s: HelpRun): Intent {
        val chooser = s.intents.last { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun feedbackFromAboutIsMailedToSupportAfterLogin() {
        val s = launch()
        menu(s, R.id.home_menu_about)
        val about = shown(s) as About_new
        Host.tap(about.view!!.findViewById<View>(R.id.txt_num))
        s.follow()
        signUp(s, "carl@example.com")
        val mail = mailIntent(s)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        // The subject carries the app's version name and code in brackets.
        assertEquals("Feedback : Fax Android 1.0(1)", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("carl@example.com"))
    }

    private fun touchSmiley(rating: Ratingscreen, smiley: Int) {
        val bar = rating.findViewById<View>(R.id.psb_hor)
        // The bar is split into five equal parts, and the touch lands in the middle of the chosen
        // one. For a 500-pixel bar and smiley 4: 500 × 4.5 / 5 = 450.
        val x = bar.width * (smiley + 0.5f) / 5
        val now = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.height / 2f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.height / 2f, 0))
    }

    @Test
    fun fiveSmileysAskForAPlayReviewAndFewerForFeedback() {
        // Run only to prime the preferences and the session; the rating screen is then started on
        // its own, as a notification would start it.
        launch()
        // the rating notification opens the screen
        var s = HelpRun().start(Intent(app, Ratingscreen::class.java))
        var rating = s.front() as Ratingscreen
        // The action button stays hidden until a smiley is chosen.
        assertEquals(View.INVISIBLE, rating.later!!.visibility)
        touchSmiley(rating, 4)
        assertEquals(app.getString(R.string.rate_app), rating.later!!.text.toString())
        assertEquals(app.getString(R.string.like_thanks), rating.lable!!.text.toString())
        Host.tap(rating.later!!)
        s.follow()
        assertTrue(rating.isFinishing)
        // The top rating asks for a review without asking the user to log in.
        assertFalse(s.activities.any { it.get() is ForceLoginActivity })

        s = HelpRun().start(Intent(app, Ratingscreen::class.java))
        rating = s.front() as Ratingscreen
        touchSmiley(rating, 2)
        assertEquals(app.getString(R.string.sendfeedback), rating.later!!.text.toString())
        Host.tap(rating.later!!)
        s.follow()
        signUp(s, "dora@example.com")
        // A lower rating asks for feedback, which needs an account; the mail subject then starts
        // with the feedback label.
        assertEquals(app.getString(R.string.feedback) + " : ", mailIntent(s).getStringExtra(Intent.EXTRA_SUBJECT)!!.substringBefore("Fax"))
        assertTrue(rating.isFinishing)
    }

    @Test
    fun aboutOpensThePolicyAndTermsAndTheMenuTheFaq() {
        val s = launch()
        menu(s, R.id.home_menu_about)
        // The two links on the about screen open the privacy policy and the terms in
        // WebViewActivity, each titled by its own string.
        Host.tap((shown(s) as About_new).view!!.findViewById<View>(R.id.textView6))
        s.follow()
        var web = s.front() as WebViewActivity
        assertEquals(app.getString(R.string.e3), web.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals("https://web.company.example/policy_pdf/App_Privacy_Policy.html", shadowOf(web.webView).lastLoadedUrl)
        web.finish()
        s.follow()
        Host.tap((shown(s) as About_new).view!!.findViewById<View>(R.id.textView7))
        s.follow()
        web = s.front() as WebViewActivity
        assertEquals(app.getString(R.string.e4), web.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals("https://web.company.example/policy_pdf/App_Terms_of_Use.html", shadowOf(web.webView).lastLoadedUrl)
        web.finish()
        s.follow()

        menu(s, R.id.home_menu_faq)
        val faq = s.front() as Cancel_SubscriptionActivity
        assertEquals(app.getString(R.string.faq), faq.supportActionBar!!.title)
        assertEquals("https://support.example/hc/en-us/sections/115001438727-FAQ", shadowOf(faq.webView).lastLoadedUrl)
    }

    companion object {
        /**
         * Used for both the password and its confirmation, so the two always match.
         */
        const val PASSWORD = "Secret#123"
    }
}

/**
 * Plays the system's part for these tests: starts each activity and service the app asks for (all of those asked
 * for in one pass of the main looper), pauses the caller, hands a finished activity's result to the one that asked
 * for it and resumes that one, and answers the intents another app would take through [answer].
 */
private class HelpRun {
    /**
     * Every activity started, in launch order; finished ones stay in the list, so front(), find()
     * and controller() search all of them.
     */
    val activities = ArrayList<ActivityController<out Activity>>()
    /** Every intent the app started, in order (explicit or not). */
    val intents = ArrayList<Intent>()
    /** What another app returns for an intent no activity of this app takes: (result code, data), or null. */
    var answer: (Intent) -> Pair<Int, Intent?>? = { null }
    /**
     * Keyed by the started activity, with its caller and the intent used. close() uses it to hand
     * results back, and activities started with no caller have no entry.
     */
    private val startedBy = HashMap<Activity, Pair<Activity, Intent>>()
    /**
     * Each finishing activity is added once, so it is closed and its result delivered only once.
     */
    private val closed = HashSet<Activity>()
    /**
     * Keyed by class name, so a second start of the same service reuses the instance and only runs
     * startCommand again.
     */
    private val services = HashMap<String, ServiceController<out Service>>()

    /**
     * Providers are installed before the first activity, which starts with no caller.
     */
    fun start(intent: Intent, maxMillis: Long = 20_000): HelpRun {
        Host.installProviders()
        launch(intent, null)
        follow(maxMillis)
        return this
    }

    /**
     * The last activity started that is not finishing; when all are finishing, the last one
     * started.
     */
    fun front(): Activity = activities.map { it.get() }.lastOrNull { !it.isFinishing } ?: activities.last().get()

    /**
     * The last instance of T started, even if it is finishing; throws if none was started.
     */
    inline fun <reified T : Activity> find(): T = activities.map { it.get() }.filterIsInstance<T>().last()

    /** Idles the main looper with the clock running until nothing happens for quietMillis. */
    fun follow(maxMillis: Long = 20_000, quietMillis: Long = 1_500) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + maxMillis
        var quietSince = System.currentTimeMillis()
        var tick = quietSince
        // Stops at maxMillis, or once a pass has found nothing to do for quietMillis.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
            val now = System.currentTimeMillis()
            // Moves the looper's clock by the real time since the last pass, so posted delayed
            // work comes due at wall-clock pace.
            looper.idleFor(Duration.ofMillis(now - tick))
            tick = now
            // Pending looper work counts as activity, so quiet time only runs once the looper is
            // idle.
            var busy = !looper.isIdle
            while (true) {
                val next = app.nextStartedActivity ?: break
                busy = true
                intents.add(next)
                // Taken before the new activity is added, so the caller is the screen that was in
                // front.
                val caller = activities.map { it.get() }.lastOrNull { !it.isFinishing }
                if (next.component != null) {
                    launch(next, caller)
                } else {
                    val reply = answer(next)
                    // An implicit intent is answered only when answer returns a reply and a caller
                    // exists; otherwise it is just recorded.
                    if (reply != null && caller != null) deliver(caller, next, reply.first, reply.second)
                }
            }
            while (true) {
                val service = app.nextStartedService ?: break
                busy = true
                // A service intent without a component is skipped, though it still counts as busy.
                val name = service.component?.className ?: continue
                @Suppress("UNCHECKED_CAST")
                val c = services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<out Service>, service).create() }
                c.startCommand(0, 1)
            }
            while (true) {
                val stopped = app.nextStoppedService ?: break
                busy = true
                services.remove(stopped.component?.className)?.destroy()
            }
            // closed.add() inside the filter both picks the newly finishing activities and marks
            // them.
            for (finished in activities.map { it.get() }.filter { it.isFinishing && closed.add(it) }) {
                busy = true
                close(finished)
            }
            // Any handled event restarts the quiet window; an empty pass sleeps 20 ms before
            // polling again.
            if (busy) quietSince = System.currentTimeMillis() else Thread.sleep(20)
        }
        // Runs whatever is due at the current clock before returning.
        looper.idle()
    }

    private fun launch(intent: Intent, caller: Activity?) {
        // Pauses the caller before the new activity is set up, as the system does. A failed
        // transition, such as one already paused, is ignored.
        if (caller != null) controller(caller)?.let { runCatching { it.pause() } }
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent)
        activities.add(c)
        if (caller != null) startedBy[c.get()] = Pair(caller, intent)
        c.setup()
    }

    private fun close(finished: Activity) {
        // The lifecycle steps run only while not destroyed; a failure partway is ignored, and the
        // result is still handed back.
        runCatching { if (!finished.isDestroyed) controller(finished)!!.pause().stop().destroy() }
        val from = startedBy[finished] ?: return
        if (!from.first.isFinishing) deliver(from.first, from.second, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
    }

    private fun deliver(caller: Activity, request: Intent, code: Int, data: Intent?) {
        try {
            shadowOf(caller).receiveResult(request, code, data)
        } catch (e: RuntimeException) {
            // Robolectric's receiveResult throws this message when the caller never started the
            // request for a result; that case is dropped, and any other failure propagates.
            if (e.message?.startsWith("No intent matches") != true) throw e
        }
        // The caller is resumed after every delivered result unless it is finishing; a failed
        // resume is ignored.
        if (!caller.isFinishing) controller(caller)?.let { runCatching { it.resume() } }
    }

    /**
     * Matched by identity, so a recreated instance is not confused with the old one; null for an
     * activity HelpRun did not launch.
     */
    private fun controller(a: Activity): ActivityController<out Activity>? = activities.firstOrNull { it.get() === a }
}
