package fax.app

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import backend.BackendServer
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import fax.app.Fragments.NewMainLoginFragment
import fax.app.services.GetFaxNumber
import host.AppTest
import host.Host
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The account jobs (sign up, log in by e-mail, Google and Microsoft, forgot password, too many devices, change password
 * and e-mail, forced logout) as a user runs them from the launcher through Home's menu, against the backend stand-in;
 * then the password rules, the sign-in reply codes and the "error" reply they rest on.
 */
class AccountJobsTest : AppTest() {
    private val sp get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** The app from its launcher, as a returning user who has seen the welcome screen. */
    private fun openHome(): Host {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "phone-one")
        sp.edit().putBoolean("home_welcome_shown", true).commit()
        return Host().launch(60_000)
    }

    /** Home as it is in front once the run rests (dialogs it opened on top left aside). */
    private fun Host.home(): Home = activities.map { it.get() }.last { it is Home && !it.isFinishing } as Home

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = assertTrue(Host.tap(findViewById<View>(id)))
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The alert on top, as its title and message. */
    private fun alert(): String {
        val d = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it.isShowing } as AlertDialog?
            ?: return ""
        val title = d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text ?: ""
        return "$title | " + d.findViewById<TextView>(android.R.id.message)?.text
    }

    /** The device is on a validated network, as a phone with internet is. */
    private fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val nc = ShadowNetworkCapabilities.newInstance()
        for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) shadowOf(nc).addCapability(c)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, nc)
    }

    /** Presses a button of the alert on top. */
    private fun press(which: Int) {
        val d = ShadowDialog.getShownDialogs().last { it is AlertDialog && it.isShowing } as AlertDialog
        assertTrue(Host.tap(d.getButton(which)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Home, its menu's sign-in page, and an e-mail address entered there. */
    private fun signInPage(email: String): Pair<Host, Home> {
        online()
        val host = openHome()
        val home = host.home()
        shadowOf(home).clickMenuItem(R.id.home_menu_login)
        host.follow(20_000)
        home.type(R.id.editEmail, email)
        home.click(R.id.txtContinue)
        host.follow(20_000)
        return host to home
    }

    /** Signed in through Home's sign-in page with an account made beforehand; the new Home. */
    private fun signedIn(email: String, password: String): Pair<Host, Home> {
        val (host, home) = signInPage(email)
        home.type(R.id.editPasswordsignin, password)
        home.click(R.id.txtSignIn)
        host.follow(20_000)
        return host to host.home()
    }

    private fun settingsRows(home: Home): List<String> {
        val list = home.findViewById<ListView>(R.id.mSettingList)
        shadowOf(list).populateItems()
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) as NavItem).mTitle }
    }

    /** Home's menu › Settings, and the row with this title clicked. */
    private fun settingsRow(host: Host, home: Home, title: Int) {
        shadowOf(home).clickMenuItem(R.id.home_menu_settings)
        host.follow(10_000)
        val rows = settingsRows(home)
        val list = home.findViewById<ListView>(R.id.mSettingList)
        val at = rows.indexOf(home.getString(title))
        assertTrue(home.getString(title) + " in " + rows, at >= 0)
        shadowOf(list).performItemClick(at)
        host.follow(10_000)
    }

    /** Hands a finished screen's result to the screen that opened it for a result, as the system does. */
    private fun deliver(parent: Activity, child: Activity) {
        val sc = shadowOf(child)
        shadowOf(parent).receiveResult(child.intent, sc.resultCode, sc.resultIntent)
    }

    /** What Google's sign-in page answers when the user picks this account. */
    private fun googleAccountChosen(email: String): Intent {
        val claims = android.util.Base64.encodeToString("{\"email\":\"$email\"}".toByteArray(),
            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING)
        val account = GoogleSignInAccount.zab(JSONObject().put("id", "1").put("tokenId", "h.$claims.s").put("email", email)
            .put("expirationTime", 4102444800L).put("obfuscatedIdentifier", "1").put("grantedScopes", JSONArray().put("email")).toString())
        return Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
    }

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private val loggedIn get() = sp.getBoolean("faxisloggedin", false)

    // ---- one test per job -----------------------------------------------------------------

    /** Home › Sign in › a new e-mail › password rules met › the account is made and Home signed in. */
    @Test
    fun signUpWithEmailAndPassword() {
        val (host, home) = signInPage("new.user@example.com")
        assertTrue(home.shown(R.id.linearsignup))
        assertFalse(home.shown(R.id.linearsignin))
        home.type(R.id.editPassword, "abc12$")
        home.type(R.id.editConfirmPasssword, "abc12$")
        home.click(R.id.txtSignUp)
        host.follow(20_000)
        assertTrue(loggedIn)
        assertEquals("new.user@example.com", sp.getString("LoginEmail", ""))
        assertEquals("false", sp.getString("Social_login", ""))
        assertTrue(host.services.contains(GetFaxNumber::class.java.name))
        assertTrue(host.home() !== home)
        assertEquals("yes", host.home().intent.getStringExtra("fromlogin"))
        assertTrue(BackendServer.mails().any { it.startsWith("new.user@example.com|Verify") })
    }

    /** A wrong password shows the server's message; the right one signs in and starts the number sync. */
    @Test
    fun logInWithEmailAndPassword() {
        BackendServer.addAccount("ann@example.com", "abc12$")
        val (host, home) = signInPage("ann@example.com")
        assertTrue(home.shown(R.id.linearsignin))
        home.type(R.id.editPasswordsignin, "wrong12")
        home.click(R.id.txtSignIn)
        host.follow(20_000)
        assertEquals("Invalid password | The password you entered is incorrect.", alert())
        assertEquals("", home.findViewById<EditText>(R.id.editPasswordsignin).text.toString())
        assertFalse(loggedIn)
        press(AlertDialog.BUTTON_POSITIVE)
        home.type(R.id.editPasswordsignin, "abc12$")
        home.click(R.id.txtSignIn)
        host.follow(20_000)
        assertTrue(loggedIn)
        assertEquals("ann@example.com", sp.getString("LoginEmail", ""))
        assertEquals(sp.getString("auth_key", ""), Constant.auth_key)
        assertTrue(host.services.contains(GetFaxNumber::class.java.name))
    }

    /** Google on the sign-in page: LoginActivity answers status/title/message/error_code; Home signs in. */
    @Test
    fun logInWithGoogle() {
        online()
        val host = openHome()
        val home = host.home()
        shadowOf(home).clickMenuItem(R.id.home_menu_login)
        host.follow(10_000)
        home.click(R.id.cardGoogle)
        // LoginActivity opens Google's sign-in page, which answers with the account the user picks
        val login = Robolectric.buildActivity(LoginActivity::class.java, app.nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(login).receiveResult(app.nextStartedActivity, Activity.RESULT_OK, googleAccountChosen("gil@gmail.example.com"))
        host.follow(10_000)
        val answer = shadowOf(login).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("1", answer.getStringExtra("status"))
        assertEquals("Signed in", answer.getStringExtra("title"))
        assertEquals("You are signed in with Google.", answer.getStringExtra("message"))
        assertEquals("", answer.getStringExtra("error_code"))
        deliver(home, login)
        host.follow(20_000)
        assertTrue(loggedIn)
        assertEquals("true", sp.getString("Social_login", ""))
        assertEquals("gil@gmail.example.com", sp.getString("LoginEmail", ""))
        assertEquals("yes", host.home().intent.getStringExtra("fromlogin"))
        // a Google account has no password or e-mail of the app's own to change
        val rows = settingsRows(host.home().also { shadowOf(it).clickMenuItem(R.id.home_menu_settings); host.follow(10_000) })
        assertFalse(rows.contains(home.getString(R.string.changepassword)) || rows.contains(home.getString(R.string.changeemail)))
    }

    /** About › e-mail us asks to sign in; Microsoft signs in and the feedback mail is written. */
    @Test
    fun logInWithMicrosoft() {
        online()
        val host = openHome()
        val home = host.home()
        shadowOf(home).clickMenuItem(R.id.home_menu_about)
        host.follow(10_000)
        home.click(R.id.txt_num)
        host.follow(10_000)
        val force = host.front() as ForceLoginActivity
        force.click(R.id.cardMicrosoft)
        host.follow(10_000)
        val ms = host.front() as MicrosoftLoginActivity
        ms.type(R.id.editMicrosoftEmail, "mia@outlook")
        ms.click(R.id.btnMicrosoftSignIn)
        assertFalse(ms.isFinishing)
        ms.type(R.id.editMicrosoftEmail, "mia@outlook.example.com")
        ms.click(R.id.btnMicrosoftSignIn)
        host.follow(10_000)
        val answer = shadowOf(ms).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(ms).resultCode)
        assertEquals("1", answer.getStringExtra("status"))
        assertEquals("You are signed in with Microsoft.", answer.getStringExtra("message"))
        assertEquals("", answer.getStringExtra("error_code"))
        assertTrue(loggedIn)
        assertEquals("true", sp.getString("Social_login", ""))
        deliver(force, ms)
        assertTrue(force.isFinishing)
        assertEquals(GetFaxNumber::class.java.name, app.nextStartedService.component!!.className)
        deliver(home, force) // About writes the feedback mail
        assertEquals(Intent.ACTION_CHOOSER, app.nextStartedActivity.action)
    }

    /** Forgot password refuses an empty or malformed address, then mails a new password and closes. */
    @Test
    fun forgotPassword() {
        BackendServer.addAccount("ann@example.com", "abc12$")
        val (host, home) = signInPage("ann@example.com")
        home.click(R.id.txtForgotpass)
        host.follow(10_000)
        val forgot = host.front() as ForgotPassword
        for (bad in listOf("", "ann@example")) {
            forgot.type(R.id.subject_for_email, bad)
            forgot.click(R.id.btn_submit)
            host.follow(5_000)
            assertEquals(forgot.getString(R.string.invalid_email) + " | " + forgot.getString(R.string.v_email), alert())
            press(AlertDialog.BUTTON_POSITIVE)
        }
        assertTrue(BackendServer.mails().isEmpty())
        forgot.type(R.id.subject_for_email, "ann@example.com")
        forgot.click(R.id.btn_submit)
        host.follow(10_000)
        assertEquals("Email sent | We emailed a new password to ann@example.com.", alert())
        val temp = BackendServer.mails().single().substringAfter("password is ").removeSuffix(".")
        press(AlertDialog.BUTTON_POSITIVE)
        host.follow(5_000)
        assertTrue(forgot.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).resultCode)
        // the mailed password signs in
        home.type(R.id.editPasswordsignin, temp)
        home.click(R.id.txtSignIn)
        host.follow(20_000)
        assertTrue(loggedIn)
    }

    /** A login answered with 1256 offers to disconnect the other devices; after that it signs in. */
    @Test
    fun tooManyDevicesAtLogin() {
        BackendServer.addAccount("bob@example.com", "abc12$")
        BackendServer.setDeviceLimit(1)
        BackendServer.addDevice("bob@example.com", "other-phone")
        val (host, home) = signInPage("bob@example.com")
        home.type(R.id.editPasswordsignin, "abc12$")
        home.click(R.id.txtSignIn)
        host.follow(20_000)
        assertTrue(alert().startsWith("Device limit reached | "))
        assertTrue(Constant.unlink_device_list.contains("other-phone"))
        press(AlertDialog.BUTTON_POSITIVE) // Disconnect devices
        host.follow(20_000)
        assertEquals("Devices disconnected | 1 device(s) disconnected. Please sign in again.", alert())
        assertTrue(Constant.unlink_device_list.isEmpty())
        press(AlertDialog.BUTTON_POSITIVE)
        home.click(R.id.txtSignIn)
        host.follow(20_000)
        assertTrue(loggedIn)
    }

    /** The sign-in offered once a fax is sent meets the limit too; its disconnect sends the key the refusal gave. */
    @Test
    fun tooManyDevicesAtSignInAfterSending() {
        BackendServer.addAccount("gus@example.com", "abc12$")
        BackendServer.setDeviceLimit(1)
        BackendServer.addDevice("gus@example.com", "other-phone")
        online()
        val host = openHome()
        host.start(Intent(host.front(), ShowFaxStatus::class.java), 10_000)
        val sent = host.front() as ShowFaxStatus
        sent.type(R.id.editEmail, "gus@example.com")
        sent.click(R.id.txtContinue)
        host.follow(10_000)
        sent.type(R.id.editPasswordsignin, "abc12$")
        sent.click(R.id.txtSignIn)
        host.follow(10_000)
        assertTrue(alert().startsWith("Device limit reached | "))
        press(AlertDialog.BUTTON_POSITIVE) // Disconnect devices
        host.follow(10_000)
        assertEquals("Devices disconnected | 1 device(s) disconnected. Please sign in again.", alert())
    }

    /** Settings shows "Shared devices" while the account is on more than one device, and disconnects them. */
    @Test
    fun sharedDevicesRowInSettings() {
        BackendServer.addAccount("dora@example.com", "abc12$")
        BackendServer.addDevice("dora@example.com", "tablet-2")
        val (host, home) = signedIn("dora@example.com", "abc12$")
        assertEquals("2", Constant.loginDeviceCount)
        settingsRow(host, home, R.string.shareddevices)
        assertTrue(alert().startsWith(home.getString(R.string.disconnect_devices) + " | "))
        press(AlertDialog.BUTTON_POSITIVE)
        host.follow(10_000)
        assertEquals("Devices disconnected | 1 device(s) disconnected. Please sign in again.", alert())
        press(AlertDialog.BUTTON_POSITIVE)
        assertFalse(settingsRows(home).contains(home.getString(R.string.shareddevices)))
        // this device stays signed in; the tablet's next settings call logs it out
        assertTrue(loggedIn)
    }

    /** Settings › Change password: the new password is set and the app goes back to Home. */
    @Test
    fun changePassword() {
        BackendServer.addAccount("carl@example.com", "abc12$")
        val (host, home) = signedIn("carl@example.com", "abc12$")
        settingsRow(host, home, R.string.changepassword)
        // the phone is turned on the page: Home and the page are made again
        val turned = host.activities.first { it.get() === home }.recreate().get() as Home
        host.follow(10_000)
        turned.type(R.id.subject_change_email, "carl@example.com")
        turned.type(R.id.subject_current_passsword, "abc12$")
        turned.type(R.id.subject_new_passsword, "xyz34#")
        turned.type(R.id.subject_confirm_passsword, "xyz34#")
        turned.click(R.id.btn_change)
        host.follow(10_000)
        assertEquals(" | Your password has been changed.", alert())
        press(AlertDialog.BUTTON_POSITIVE)
        host.follow(10_000)
        assertTrue(turned.isFinishing)
        assertTrue(host.front() is Home)
    }

    /** Settings › Change email: the address changes, this device logs out to a guest and the login page shows. */
    @Test
    fun changeEmail() {
        BackendServer.addAccount("eve@example.com", "abc12$")
        val (host, home) = signedIn("eve@example.com", "abc12$")
        settingsRow(host, home, R.string.changeemail)
        home.type(R.id.editCurrentEmail, "eve@example.com")
        home.type(R.id.editNewEmail, "eve.new@example.com")
        home.type(R.id.editConfirmEmail, "eve.new@example.com")
        home.click(R.id.btn_change)
        host.follow(10_000)
        assertTrue(alert().startsWith(home.getString(R.string.verifyemailnew)))
        val guid = Constant.GUID
        press(AlertDialog.BUTTON_POSITIVE) // log out
        host.follow(20_000)
        assertEquals(" | Your email address is now eve.new@example.com. Please sign in again.", alert())
        press(AlertDialog.BUTTON_POSITIVE)
        host.follow(20_000)
        assertFalse(loggedIn)
        assertTrue(Constant.GUID != guid) // a guest session
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.main_container) is NewMainLoginFragment)
        assertTrue(BackendServer.mails().any { it.startsWith("eve.new@example.com|Verify") })
    }

    /** This device was disconnected elsewhere: the next start wipes the account, notifies and signs in a guest. */
    @Test
    fun forcedLogout() {
        BackendServer.addAccount("fay@example.com", "abc12$")
        signedIn("fay@example.com", "abc12$")
        val key = sp.getString("auth_key", "")
        BackendServer.disconnectDevices("fay@example.com")
        Host().launch(60_000)
        assertFalse(loggedIn)
        assertEquals("", sp.getString("LoginEmail", "x"))
        assertEquals("0", Constant.USER_CREDIT)
        assertTrue(sp.getString("auth_key", "") != key)
        val nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val texts = shadowOf(nm).allNotifications.map { it.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString() }
        assertTrue(texts.toString(), texts.contains(RuntimeEnvironment.getApplication().getString(R.string.unlink_sucess)))
    }

    // ---- the rules and error paths these jobs rest on -----------------------------------------

    /** Sign-up passwords need 6+ characters with a letter, a digit and a symbol, typed twice alike. */
    @Test
    fun signUpPasswordRules() {
        val (host, home) = signInPage("new.user@example.com")
        val weak = home.getString(R.string.password_required_info)
        for ((pass, confirm, says) in listOf(
            Triple("", "", home.getString(R.string.p_blank)),
            Triple("ab1$", "ab1$", weak),          // too short
            Triple("abcdef1", "abcdef1", weak),    // no symbol
            Triple("abcdef$", "abcdef$", weak),    // no digit
            Triple("123456$", "123456$", weak),    // no letter
            Triple("abc12$", "abc12#", home.getString(R.string.p_notmatched2)))) {
            home.type(R.id.editPassword, pass)
            home.type(R.id.editConfirmPasssword, confirm)
            home.click(R.id.txtSignUp)
            host.follow(3_000)
            assertEquals(pass, says, alert().substringAfter(" | "))
            press(AlertDialog.BUTTON_POSITIVE)
        }
        assertFalse(loggedIn)
        assertTrue(home.shown(R.id.linearsignup))
        assertTrue(BackendServer.mails().isEmpty()) // no account was made
    }

    /** Change password refuses a reused, weak or mistyped new password, and shows the server's 120105 for a wrong current one. */
    @Test
    fun changePasswordRules() {
        BackendServer.addAccount("carl@example.com", "abc12$")
        val (host, home) = signedIn("carl@example.com", "abc12$")
        settingsRow(host, home, R.string.changepassword)
        home.type(R.id.subject_change_email, "carl@example.com")
        for ((current, next, says) in listOf(
            Triple("abc12$", "ABC12$", home.getString(R.string.wrong_pass)),          // same as the current one
            Triple("abc12$", "abcdef", home.getString(R.string.password_required_info)),
            Triple("zzz99#", "xyz34#", "The current password is incorrect."))) {      // from the server
            home.type(R.id.subject_current_passsword, current)
            home.type(R.id.subject_new_passsword, next)
            home.type(R.id.subject_confirm_passsword, next)
            home.click(R.id.btn_change)
            host.follow(5_000)
            assertEquals(next, says, alert().substringAfter(" | "))
            press(AlertDialog.BUTTON_POSITIVE)
        }
        home.type(R.id.subject_current_passsword, "abc12$")
        home.type(R.id.subject_new_passsword, "xyz34#")
        home.type(R.id.subject_confirm_passsword, "xyz35#")
        home.click(R.id.btn_change)
        assertEquals(home.getString(R.string.p_notmatched2), alert().substringAfter(" | "))
    }

    /** The login wall reads user/sign_in's codes: 12012 asks for the password, 12012+12017 for a new one, 120105 clears it, 1256 offers to disconnect. */
    @Test
    fun signInReplyCodesOnTheLoginWall() {
        online()
        BackendServer.addAccount("hal@example.com", "abc12$")
        BackendServer.setDeviceLimit(1)
        BackendServer.addDevice("hal@example.com", "other-phone")
        val host = openHome()
        val home = host.home()
        shadowOf(home).clickMenuItem(R.id.home_menu_about)
        host.follow(10_000)
        home.click(R.id.txt_num)
        host.follow(10_000)
        val force = host.front() as ForceLoginActivity
        force.type(R.id.editEmail, "someone.new@example.com")
        force.click(R.id.txtContinue)
        host.follow(10_000)
        assertTrue(force.shown(R.id.linearsignup) && force.shown(R.id.constraintPassword))
        force.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(force.shown(R.id.txtContinue) && !force.shown(R.id.linearsignup))
        force.type(R.id.editEmail, "hal@example.com")
        force.click(R.id.txtContinue)
        host.follow(10_000)
        assertTrue(force.shown(R.id.linearsignin) && force.shown(R.id.txtForgotpass))
        force.type(R.id.editPasswordsignin, "wrong12")
        force.click(R.id.txtSignIn)
        host.follow(10_000)
        assertEquals("Invalid password | The password you entered is incorrect.", alert())
        assertEquals("", force.findViewById<EditText>(R.id.editPasswordsignin).text.toString())
        press(AlertDialog.BUTTON_POSITIVE)
        force.type(R.id.editPasswordsignin, "abc12$")
        force.click(R.id.txtSignIn)
        host.follow(10_000)
        assertTrue(alert().startsWith("Device limit reached | "))
        press(AlertDialog.BUTTON_POSITIVE)
        host.follow(10_000)
        assertEquals("Devices disconnected | 1 device(s) disconnected. Please sign in again.", alert())
        press(AlertDialog.BUTTON_POSITIVE)
        force.click(R.id.txtSignIn)
        host.follow(10_000)
        assertTrue(force.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(force).resultCode)
        assertTrue(loggedIn)
    }

    /** With the server out of reach a request ends in "error": the screens say something went wrong and stay. */
    @Test
    fun errorReplies() {
        BackendServer.addAccount("ann@example.com", "abc12$")
        val (host, home) = signInPage("ann@example.com")
        home.click(R.id.txtForgotpass)
        host.follow(10_000)
        val forgot = host.front() as ForgotPassword
        BackendServer.stop()
        forgot.type(R.id.subject_for_email, "ann@example.com")
        forgot.click(R.id.btn_submit)
        host.follow(10_000)
        assertEquals(forgot.getString(R.string.something), alert().substringAfter(" | "))
        assertEquals("", forgot.findViewById<EditText>(R.id.subject_for_email).text.toString())
        assertFalse(forgot.isFinishing)
        press(AlertDialog.BUTTON_POSITIVE)
        forgot.finish()
        home.type(R.id.editPasswordsignin, "abc12$")
        home.click(R.id.txtSignIn)
        host.follow(10_000)
        assertEquals(home.getString(R.string.Oops) + " | " + home.getString(R.string.something), alert())
        assertFalse(loggedIn)
    }

    /** The login the fax preview and the credit page open (SocialLogin, fromcredit): app account › Login › signed in, RESULT_OK. */
    @Test
    fun socialLoginWithTheAppAccount() {
        online()
        BackendServer.addAccount("ivy@example.com", "abc12$")
        val ctx = RuntimeEnvironment.getApplication()
        val host = Host().start(Intent(ctx, SocialLogin::class.java).putExtra("fromcredit", "yes").putExtra("getcredit", "yes"), 20_000)
        val social = host.front() as SocialLogin
        val chooser = ShadowDialog.getShownDialogs().last { it is AlertDialog && it.isShowing } as AlertDialog
        shadowOf(chooser.listView).performItemClick(1) // the app's own account
        shadowOf(Looper.getMainLooper()).idle()
        press(AlertDialog.BUTTON_POSITIVE) // Login
        val form = ShadowDialog.getShownDialogs().last { it is AlertDialog && it.isShowing } as AlertDialog
        form.findViewById<EditText>(R.id.txt_name)!!.setText("ivy@example.com")
        form.findViewById<EditText>(R.id.txt_password)!!.setText("abc12$")
        assertTrue(Host.tap(form.findViewById<View>(R.id.btn_login)!!))
        host.follow(10_000)
        assertEquals("Signed in | Welcome back.", alert())
        press(AlertDialog.BUTTON_POSITIVE)
        host.follow(5_000)
        assertTrue(loggedIn)
        assertTrue(social.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(social).resultCode)
    }
}
