package fax.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import fax.app.Fragments.Activitys
import fax.app.Fragments.CallerId
import fax.app.Fragments.NewMainLoginFragment
import fax.app.Fragments.SettingFragment
import fax.app.Utils.Utils
import fax.app.databases.DBAdapter
import fax.app.function.CreateFunction
import fax.app.function.SettingCall
import fax.app.services.GetFaxNumber
import fax.app.services.NotifyingService
import fax.app.services.VirtualFaxWorker
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * The main screen. Its toolbar carries the title the shown fragment sets (settitle) and a menu
 * whose rows open the settings, number, caller-id, login and about fragments in
 * R.id.main_container (and the FAQ page and the support form); the fax list (Activitys) is the
 * first fragment, and the button below it starts a new fax. The launch extras decide what opens on top (a notification's fax, a shared
 * file, settings after a login, the rating dialog ...), and the in-app broadcasts (logout, list
 * changed, number bought, credit used, fax sent) keep the screen current while it lives.
 */
class Home : AppCompatActivity() {

    /**
     * Set at the start of onCreate, before any receiver is registered, so the receivers can read
     * it.
     */
    private lateinit var sp: SharedPreferences
    private var toolbar: Toolbar? = null
    private var creditText: TextView? = null

    /** Logout, from the settings and login flows (Constant.BROADCAST_ACTION and "acc_logout"). */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Read again from the preferences, because the logout flow has already cleared them.
            IsLoggedin = sp.getBoolean("faxisloggedin", false)
            invalidateOptionsMenu()
            showCredits()
            // Empties the whole back stack, so the fax list is on screen again before it is
            // refreshed.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            refreshShownFragment()
        }
    }

    /** The stored faxes or numbers changed (notify_adapter, fax.app.loaddata, fax.app.displaystatus). */
    private val listReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the fax list and the number list react; other fragments ignore this.
            refreshShownFragment()
        }
    }

    /** A fax number was bought: read the numbers and settings again. */
    private val numberReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Both the numbers and the settings are read again, because a bought number changes
            // both.
            startNumberSync()
            SettingCall().settingCall(this@Home)
            invalidateOptionsMenu()
        }
    }

    /** A fax used credits: the balance is read from the server again. */
    private val creditReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            SettingCall().settingCall(this@Home)
            showCredits()
        }
    }

    /** A fax was sent: its status is followed by NotifyingService. */
    private val sentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            startStatusService()
            refreshShownFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Held weakly so the static settitle and logic_rotate can reach Home without keeping a
        // destroyed screen alive.
        instance = WeakReference(this)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        // Constant.update derives the storage paths from ROOT, so ROOT has to be set first.
        Constant.ROOT = filesDir.absolutePath
        Constant.update()

        toolbar = findViewById(R.id.home_toolbar)
        // Home's own toolbar is used only when the theme gives no action bar. Otherwise it is
        // hidden, and settitle writes to the theme's bar.
        if (supportActionBar == null) {
            setSupportActionBar(toolbar)
        } else {
            toolbar!!.visibility = View.GONE
        }
        creditText = findViewById(R.id.home_credits)
        findViewById<Button>(R.id.home_new_fax).setOnClickListener { newFax(null) }

        // Registered in onCreate and removed in onDestroy, so these broadcasts also arrive while
        // Home is in the background.
        register(logoutReceiver, Constant.BROADCAST_ACTION, "acc_logout")
        register(listReceiver, Constant.notify_adapter, "fax.app.loaddata", NotifyingService.BROADCAST_ACTION)
        register(numberReceiver, "com.action.number_purchase")
        register(creditReceiver, "com.action.cut_credit")
        register(sentReceiver, "com.action.sent_fax")

        // On recreation the fragment manager restores the fragments, and the launch extras are not
        // handled a second time.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, Activitys.newInstance())
                .commit()
            handleIntent(intent, true)
        }
        // Runs on every creation, including recreation after rotation.
        startStatusService()
        enqueueVirtualFax()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent lets later reads of intent see these extras. A reused Home is handled with
        // firstStart false, so the welcome and rating checks are skipped.
        setIntent(intent)
        handleIntent(intent, false)
    }

    override fun onResume() {
        super.onResume()
        // Renewed here, so the most recently resumed Home is the one settitle reaches.
        instance = WeakReference(this)
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        invalidateOptionsMenu()
        showCredits()
    }

    override fun onDestroy() {
        unregisterReceiver(logoutReceiver)
        unregisterReceiver(listReceiver)
        unregisterReceiver(numberReceiver)
        unregisterReceiver(creditReceiver)
        unregisterReceiver(sentReceiver)
        // Cleared only when it still points at this Home, so destroying an older Home keeps a
        // newer one reachable.
        if (instance?.get() === this) {
            instance = null
        }
        super.onDestroy()
    }

    private fun register(receiver: BroadcastReceiver, vararg actions: String) {
        val filter = IntentFilter()
        for (action in actions) {
            filter.addAction(action)
        }
        // From API 33 the exported state can be given. RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching these receivers.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    /**
     * Acts on the extras of the intent that opened Home. firstStart is true for a new Home; the
     * first-run welcome, the rating dialog and the post-login checks belong to that case.
     */
    private fun handleIntent(intent: Intent, firstStart: Boolean) {
        // The steps below run in order of priority. The first one that opens a screen returns, so
        // later extras in the same intent are ignored.
        val notificationId = intent.getIntExtra("notificationId", 0)
        // 0 means the intent came from no notification.
        if (notificationId != 0) {
            NotificationManagerCompat.from(this).cancel(notificationId)
        }

        // A missing extra compares false here, because Kotlin's equals accepts a null receiver.
        if (intent.getStringExtra("fromlogin").equals("yes", ignoreCase = true)) {
            IsLoggedin = sp.getBoolean("faxisloggedin", false)
            invalidateOptionsMenu()
        }
        // The flag is cleared before the sync starts, so a later intent does not run it again.
        if (Constant.CallHomeServices) {
            // Set by the login and purchase flows before they open Home: the numbers and received
            // faxes of the (new) account are read again.
            Constant.CallHomeServices = false
            startNumberSync()
        }
        if (intent.getBooleanExtra("call_setting", false)) {
            // The account changed (login, plan bought): user/settings is read again.
            SettingCall().settingCall(this)
        }
        if ("true".equals(intent.getStringExtra("call_Setting"), ignoreCase = true)) {
            // OutBoundWelcome's way back to the settings page.
            showFragment(SettingFragment.newInstance()!!)
        }

        // A received fax opens at once; nothing after it is checked.
        if (intent.getBooleanExtra("showreceive", false)) {
            val messId = intent.getStringExtra("MessId") ?: ""
            val sender = intent.getStringExtra("sendernumber") ?: ""
            CreateFunction(this).receivedQuickView(
                messId, sender, "99", intent.getBooleanExtra("isNewApi", false),
                intent.getStringExtra("MessSize"), intent.getStringExtra("num"), this, messId, sender, true
            )
            return
        }
        // The remaining checks are skipped for a notified fax, even when no list row matches it.
        if (intent.getBooleanExtra("showPDF", false)) {
            openNotifiedFax(intent)
            return
        }

        val sharedUri: Uri? = intent.getParcelableExtra("shre_uri")
        // A shared Uri without a file already copied into Fax.fileURL falls through to the next
        // checks.
        if (sharedUri != null && Fax.fileURL.isNotEmpty()) {
            // Fax has copied (or located) the shared file; it becomes the new fax's attachment.
            newFax(Fax.fileURL)
            return
        }
        // A resend carries the database id of the fax to send again.
        val resendId = intent.getStringExtra("_id")
        if (!resendId.isNullOrEmpty()) {
            // An _id that is not a number is logged, and the checks below still run.
            try {
                Fax.rec_id = resendId.toLong()
                Constant.is_resend_open = true
                val wizard = Intent().setClassName("fax.app", "fax.app.Cover_Wizard")
                wizard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(wizard)
                return
            } catch (e: NumberFormatException) {
                Utils.Loge("Home", "bad _id " + resendId)
            }
        }
        // These static flags are cleared before they are acted on, so each request opens its
        // screen once.
        if (Constant.isSendfax) {
            Constant.isSendfax = false
            newFax(null)
            return
        }
        if (Constant.isGetfaxnumber || Constant.fromOffer) {
            Constant.isGetfaxnumber = false
            Constant.fromOffer = false
            showNumberScreen()
            return
        }

        // NumberActiveScreen answers in onActivityResult under NUMBER_ACTIVE_REQUEST.
        if (intent.getBooleanExtra("mShowAlert", false)
            && "number".equals(intent.getStringExtra("plan_name"), ignoreCase = true)
        ) {
            // A fax number was bought (GetUniquenum): NumberActiveScreen shows it, offers the
            // login to a guest and sends the number by e-mail. Its purchase broadcast came before
            // this Home, so the numbers are read here.
            startNumberSync()
            startActivityForResult(Intent(this, NumberActiveScreen::class.java), NUMBER_ACTIVE_REQUEST)
            return
        }
        // Reached only when the bought plan was not the number plan, or the number case above did
        // not match.
        if (intent.getBooleanExtra("mShowAlert", false) && !IsLoggedin) {
            // A plan was bought without an account: offer the login that keeps it.
            val planName = intent.getStringExtra("plan_name") ?: ""
            val login = Intent(this, PurchaseLogin::class.java)
            login.putExtra("LoginType", if (planName.equals("number", ignoreCase = true)) "INBOUND" else "OUTBOUND")
            startActivity(login)
            return
        }
        // The paywall shows only for an unsubscribed user, when it is switched on and outbound
        // products are loaded.
        if (intent.getBooleanExtra("checkOutbound", false)
            && "0".equals(Constant.is_subscribed, ignoreCase = true)
            && Constant.isPaywallShow == 1 && Constant.outbound_products.size > 0
        ) {
            val outbound = Intent(this, OutBoundWelcome::class.java)
            outbound.putExtra("is_inbound", false)
            outbound.putExtra("is_home", true)
            startActivity(outbound)
            return
        }

        if (firstStart) {
            // Marked as shown before anything opens, so the welcome appears at most once, even
            // when it is skipped because the user came from the welcome flow.
            if (!sp.getBoolean("home_welcome_shown", false)) {
                sp.edit().putBoolean("home_welcome_shown", true).apply()
                if (!intent.getBooleanExtra("fromWelcome", false) && !Constant.fromWelcome) {
                    startActivity(Intent(this, WelcomeScreen::class.java))
                    return
                }
            }
            // Never reached when the welcome screen opened just above.
            if ("yes".equals(intent.getStringExtra("showpopup"), ignoreCase = true)) {
                sp.edit().putBoolean("fromHome", true).apply()
                startActivity(Intent(this, Ratefax::class.java))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to the fragment in the container, which asked for it through Home.
        if (requestCode == INBOUND_PRICES_REQUEST) {
            // Inbound_new asks GetProductPrice for the store prices through its activity.
            supportFragmentManager.findFragmentById(R.id.main_container)?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == NUMBER_ACTIVE_REQUEST && resultCode == RESULT_OK && data != null) {
            // The number was shared by e-mail: the server's reply is shown over the user's numbers
            // (selected_position 2).
            if (data.getIntExtra("selected_position", 0) == 2) {
                // The number list is shown first, so the dialog sits on top of it.
                showFragment(IncomNum_fragment.newInstance()!!)
            }
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(data.getStringExtra("title"))
                .setMessage(data.getStringExtra("desc"))
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    /**
     * A PDF notification: "navTo" asks for the transmission report, otherwise the fax itself is
     * opened from the list.
     */
    private fun openNotifiedFax(intent: Intent) {
        val messId = intent.getStringExtra("MessId") ?: ""
        val navTo = intent.getStringExtra("navTo") ?: ""
        // navTo is matched by substring, so either word selects the report, in any letter case.
        if (navTo.contains("transmission", ignoreCase = true) || navTo.contains("report", ignoreCase = true)) {
            val report = Intent().setClassName("fax.app", "fax.app.TransmissionNew")
            report.putExtra("MessId", messId)
            report.putExtra("t_id", intent.getStringExtra("t_id"))
            report.putExtra("notificationId", intent.getIntExtra("notificationId", 0))
            startActivity(report)
            return
        }
        // readFaxes gives the order PDFPreview uses, so the index found here is valid for openFax.
        val faxes = Activitys.readFaxes(this)
        for (i in faxes.indices) {
            // A fax is matched by its MessageId or by ob_msg_id. With no match nothing opens.
            if (messId == faxes[i].MessageId || messId == faxes[i].ob_msg_id) {
                Activitys.openFax(this, faxes, i)
                return
            }
        }
    }

    /** Starts the cover wizard for a new fax, with attachment as its first document if given. */
    private fun newFax(attachment: String?) {
        val wizard = Intent().setClassName("fax.app", "fax.app.Cover_Wizard")
        // Without an attachment the wizard starts empty.
        if (attachment != null) {
            wizard.putExtra("fromWizard", true)
            wizard.putExtra("attachedfile", attachment)
        }
        startActivity(wizard)
    }

    /** The number screen: the user's numbers when there are any, else the purchase flow. */
    private fun showNumberScreen() {
        // The purchase flow opens only when there is no inbound subscription and no number is
        // listed.
        if (Constant.ib_subscription == 0 && Constant.incomingFaxeslist.isEmpty()) {
            showFragment(Inbound_new.newInstance()!!)
        } else {
            showFragment(IncomNum_fragment.newInstance()!!)
        }
    }

    private fun showFragment(fragment: Fragment) {
        // Added to the back stack, so Back returns to the fax list, which is the root entry.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** Asks the fragment on screen to read its data again (fax list or number list). */
    private fun refreshShownFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_container)
        // isAdded is checked because a broadcast can arrive while the fragment is not attached.
        if (fragment is Activitys && fragment.isAdded) {
            fragment.loadFaxes()
        } else if (fragment is IncomNum_fragment && fragment.isAdded) {
            fragment.refresh()
        }
    }

    private fun showCredits() {
        // Signed-in users and guests have separate balances. A null balance shows as "0".
        val credits = if (IsLoggedin) Constant.USER_CREDIT else Constant.USER_CREDIT_WITHOUT_LOGIN
        creditText?.text = getString(R.string.home_credits, credits ?: "0")
    }

    private fun startNumberSync() {
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a service started from the background must be started this way, and it
            // then has to call startForeground soon after, as the platform requires.
            ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java))
        } else {
            startService(Intent(this, GetFaxNumber::class.java))
        }
    }

    /**
     * NotifyingService polls the status of sent faxes; it is started while some sent fax
     * (status 2) still waits for its result.
     */
    private fun startStatusService() {
        val db = DBAdapter(this)
        var pending = 0
        try {
            db.open()
            if (db.getCheck()) {
                // Only the row count is used; any row means a fax is still waiting for its status.
                val cursor = db.getHistory3()
                if (cursor != null) {
                    pending = cursor.count
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            Utils.Loge("Home", "pending faxes: " + e)
        } finally {
            db.close()
        }
        // With nothing pending, or a failed read, no service is started.
        if (pending > 0) {
            startService(Intent(this, NotifyingService::class.java))
        }
    }

    /**
     * New users without a fax number get the sample received fax of VirtualFaxWorker once, a few
     * minutes after they first open the app; the worker sets mInstallCount to 3 when it has run.
     */
    private fun enqueueVirtualFax() {
        // Runs on every onCreate. Unique work with KEEP stops repeated launches from adding a
        // second job or restarting the delay.
        if (sp.getInt("mInstallCount", 0) < 3 && Constant.ib_subscription == 0) {
            val request = OneTimeWorkRequest.Builder(VirtualFaxWorker::class.java)
                .setInitialDelay(VIRTUAL_FAX_DELAY_MINUTES, TimeUnit.MINUTES)
                .build()
            WorkManager.getInstance(this).enqueueUniqueWork("virtual_fax", ExistingWorkPolicy.KEEP, request)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Hidden while signed in. onResume and the logout and number broadcasts invalidate the
        // menu, so this runs again.
        menu.findItem(R.id.home_menu_login)?.isVisible = !IsLoggedin
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.home_menu_faxes -> {
                // The fax list is the root fragment, so popping everything returns to it.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            R.id.home_menu_new_fax -> newFax(null)
            R.id.home_menu_credits -> {
                // The packs for the user's country; bought here, not for a given fax, so none are required.
                val db = DBAdapter(this)
                // The country row's column 1 is sent as country_id. With no row it is "".
                db.open()
                val c = db.getId(Constant.CountryName)
                val country = if (c != null && c.moveToFirst()) c.getString(1) else ""
                c?.close()
                db.close()
                startActivity(Intent(this, Add_Credit::class.java).putExtra("country_id", country).putExtra("required_credit", "0"))
            }
            R.id.home_menu_number -> showNumberScreen()
            R.id.home_menu_caller_id -> showFragment(CallerId.newInstance()!!)
            R.id.home_menu_settings -> showFragment(SettingFragment.newInstance()!!)
            R.id.home_menu_login -> showFragment(NewMainLoginFragment.newInstance()!!)
            R.id.home_menu_about -> showFragment(About_new.newInstance()!!)
            R.id.home_menu_faq -> {
                // The FAQ page is shown through Cancel_SubscriptionActivity with os "FAQ" and no
                // subscription id.
                val faq = Intent(this, Cancel_SubscriptionActivity::class.java)
                faq.putExtra("os", "FAQ")
                faq.putExtra("sub_id", "")
                startActivity(faq)
            }
            R.id.home_menu_contact -> startActivity(Intent(this, ContactUsCommon::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        private const val VIRTUAL_FAX_DELAY_MINUTES = 2L
        /**
         * Request codes told apart in onActivityResult.
         */
        private const val INBOUND_PRICES_REQUEST = 1111
        private const val NUMBER_ACTIVE_REQUEST = 2

        /** Whether a user is signed in; the logout paths clear it. */
        @JvmField
        var IsLoggedin: Boolean = false

        /**
         * Null, or a cleared reference, when no Home is alive; the static helpers then do nothing.
         */
        private var instance: WeakReference<Home>? = null

        /** Shows title in Home's toolbar; the fragments call it when they appear. */
        @JvmStatic
        fun settitle(title: String) {
            // With no live Home the title is dropped.
            val home = instance?.get() ?: return
            home.supportActionBar?.title = title
        }

        /**
         * Lets the screen follow the device rotation (true) or holds it in portrait (false), as
         * the shown fragment needs.
         */
        @JvmStatic
        fun logic_rotate(enable: Boolean) {
            val home = instance?.get() ?: return
            // Applies to the live Home only; a Home created later starts with its manifest
            // orientation.
            home.requestedOrientation = if (enable) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
}
