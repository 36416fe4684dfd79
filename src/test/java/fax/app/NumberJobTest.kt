/*
 * Buys an inbound fax number end to end under Robolectric and then uses it: the number paywall at
 * first start, card payment, the number screen with e-mail sharing, renewal from Settings, and the
 * state and area lists. Each test calls start(), which sets up a validated network, an ANDROID_ID,
 * a running task and cleared purchase state before Run launches the app. Run plays the system: it
 * pumps the main looper, builds every activity or service the app starts, and hands a finished
 * activity's result back to its caller. A payment succeeds only when BackendServer.setPaid
 * registers it before the tap that makes it.
 */
package fax.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.android.billingclient.api.PlayStoreStandIn
import com.stripe.android.StripeStandIn
import fax.app.Utils.NumberPickerView
import com.stripe.android.view.CardInputWidget
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Getting one's own fax number, sharing it, renewing its plan and the list of numbers. */
class NumberJobTest : AppTest() {

    /** The number paywall at start, the card the server offers; unpaid the card is declined, paid the number is allocated. */
    @Test
    fun buyANumberFromTheStartPaywall() {
        val run = start()
        val card = chooseAndContinue(run)
        assertTrue(card is Inbound_Stripe_Subscription)
        assertTrue(texts(card.window.decorView).contains("12 months - Free Trial"))
        // No payment has been approved yet, so the card is declined. The card screen stays in
        // front and shows the card_support warning.
        payByCard(run, card)
        assertTrue(run.front() === card)
        assertEquals(card.getString(R.string.card_support), card.findViewById<TextView>(R.id.waring).text.toString())

        // approveNextPayment makes the next card payment go through, and setPaid tells the
        // backend, so the same Pay tap now allocates the number.
        BackendServer.setPaid(StripeStandIn.approveNextPayment())
        payByCard(run, card)
        val active = run.front()
        assertTrue(run.names().toString(), active is NumberActiveScreen)
        // The active screen shows the number formatted. The same number is stored unformatted in
        // shared preferences, where Constant.GUID names both the file and the key.
        assertEquals("+1 (212) 555-0100", active.findViewById<TextView>(R.id.txtActiveNumber).text.toString())
        val app = RuntimeEnvironment.getApplication()
        assertEquals("12125550100", app.getSharedPreferences(Constant.GUID, 0).getString(Constant.GUID, ""))
    }

    /** The guest signs up on the number screen and sends the number by e-mail (outbound/fax_on_way); Home shows the reply. */
    @Test
    fun shareTheNewNumberByEmail() {
        val run = start()
        val card = chooseAndContinue(run)
        BackendServer.setPaid(StripeStandIn.approveNextPayment())
        payByCard(run, card)
        val active = run.front() as NumberActiveScreen
        active.findViewById<EditText>(R.id.editEmail).setText("new.owner@example.com")
        // Sign-up takes two steps on the same screen, e-mail then password, and each tap is
        // followed by run.follow so the screen can update.
        click(active, R.id.txtContinue)
        run.follow()
        active.findViewById<EditText>(R.id.editPassword).setText("Secret#123")
        active.findViewById<EditText>(R.id.editConfirmPasssword).setText("Secret#123")
        click(active, R.id.txtSignUp)
        run.follow()
        // Signing up opens the share dialog, which already shows the new number.
        val share = ShadowDialog.getLatestDialog()
        assertTrue(texts(share.window!!.decorView).contains("+1 (212) 555-0100"))
        share.findViewById<EditText>(R.id.editRecEmailShare).setText("friend@example.com")
        assertTrue(Host.tap(share.findViewById<View>(R.id.relSendNumber)))
        run.follow()
        // Sending the number finishes the number screen. The mail BackendServer recorded must name
        // the recipient and carry the number.
        assertTrue(active.isFinishing)
        assertTrue(BackendServer.mails().toString(), BackendServer.mails().any { it.contains("friend@example.com") && it.contains("+1 (212) 555-0100") })
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Email sent"))
        assertTrue((run.front() as Home).supportFragmentManager.findFragmentById(R.id.main_container) is IncomNum_fragment)
    }

    /**
     * After buying, Settings > My fax number lists the number; tapping it upgrades its plan through Play
     * (unpaid: nothing changes) and, once paid, UpdateSubscription has the backend renew that same number.
     */
    @Test
    fun myNumbersAndTheirRenewal() {
        val run = start()
        val card = chooseAndContinue(run)
        BackendServer.setPaid(StripeStandIn.approveNextPayment())
        payByCard(run, card)
        // Closing the number screen brings Home to the front.
        click(run.front(), R.id.imgCloseNumber)
        run.follow()
        val home = run.front() as Home
        shadowOf(home).clickMenuItem(R.id.home_menu_settings)
        run.follow()
        val settings = home.findViewById<ListView>(R.id.mSettingList)
        // performItemClick needs a row view, so getView builds the row for position 1, the My fax
        // number entry.
        settings.performItemClick(settings.adapter.getView(1, null, settings), 1, 0)
        run.follow()
        val numbers = home.findViewById<ListView>(R.id.incom_num_list)
        assertEquals(1, numbers.adapter.count)
        val row = numbers.adapter.getView(0, null, numbers)
        assertEquals("+1 212-555-0100", row.findViewById<TextView>(R.id.incom_num_number).text.toString())

        // No Play purchase is registered yet, so the tap only shows the cancel message and no
        // UpdateSubscription starts.
        numbers.performItemClick(row, 0, 0)
        run.follow()
        assertTrue(dialogTexts().toString(), dialogTexts().contains(home.getString(R.string.fax_number_purchase_cancel)))
        assertTrue(run.names().none { it.startsWith("UpdateSubscription") })

        // With ib_yearly registered as paid, the same row tap goes through Play and reaches
        // UpdateSubscription, which renews the number shown in the row.
        BackendServer.setPaid(PlayStoreStandIn.setNextPurchase("ib_yearly"))
        numbers.performItemClick(row, 0, 0)
        run.follow(60_000)
        assertTrue(run.front() is UpdateSubscription)
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Your fax number 12125550100 is active for 720 days."))
    }

    /**
     * The rules the purchase rests on: a number taken while the user looked at it is refused and the list is read
     * again; the US lists states and exact numbers, a country without number choice lists areas and gets any free
     * number of the area (here paid through Play, when the server offers no card).
     */
    @Test
    fun takenNumbersAndAreaLists() {
        // Card payments are turned off, so the UK purchase later in the test can only go through
        // Play, via InboundAlertPayment.
        BackendServer.setCardPayments(false)
        val run = start()
        val welcome = run.front() as InboundWelcomeNew
        val inbound = welcome.supportFragmentManager.findFragmentById(R.id.main_container) as Inbound_new
        val states = inbound.spinner_state!!.adapter
        // The states are compared as a set, so the order in the spinner does not matter.
        assertEquals(setOf("New York", "California", "Texas"), (0 until states.count).map { states.getItem(it).toString() }.toSet())
        // The exact-number picker preselects the number ending 0100.
        assertEquals("0100", inbound.pk_areacode3.contentByCurrValue)
        // The backend gives that number away after the screen has loaded it, so the Continue tap
        // meets a number that is already taken.
        BackendServer.giveNumber("12125550100", 1)
        click(welcome, R.id.continue_payment)
        run.follow()
        assertTrue(shownTexts().toString(), shownTexts().contains("This number has just been taken."))
        // Confirming the refusal makes the list load again. The next free number, ending 0101, is
        // picked, and the user stays on the welcome screen.
        assertTrue(Host.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)))
        run.follow()
        assertEquals("0101", inbound.pk_areacode3.contentByCurrValue)
        assertTrue(run.front() === welcome)

        // Selects the country at position 2, whose numbers are listed by area, starting at London.
        welcome.findViewById<android.widget.Spinner>(R.id.country_name).setSelection(2)
        run.follow()
        assertEquals("London", welcome.findViewById<NumberPickerView>(R.id.pk_areaname).contentByCurrValue)
        BackendServer.setPaid(PlayStoreStandIn.setNextPurchase("ib_yearly"))
        click(welcome, R.id.continue_payment)
        run.follow(60_000)
        val play = run.activities.map { it.get() }.first { it is InboundAlertPayment }
        // An ischoice of "0" marks an area purchase rather than an exact number; the backend then
        // allocates a free London number.
        assertEquals("0", play.intent.getStringExtra("ischoice"))
        val active = run.front()
        assertTrue(run.names().toString(), active is NumberActiveScreen)
        assertEquals("+44 20 7946 0100", active.findViewById<TextView>(R.id.txtActiveNumber).text.toString())
    }

    // ---- steps as the user takes them --------------------------------------------------------

    /** On the paywall's number screen: keeps the offered state, number and yearly plan and taps Continue. */
    private fun chooseAndContinue(run: Run): Activity {
        val inbound = run.front()
        assertTrue(run.names().toString(), inbound is InboundWelcomeNew)
        val shown = texts(inbound.window.decorView)
        // The offered number and the free-trial line must be on screen before Continue is tapped.
        assertTrue(shown.toString(), shown.contains("Continue with +1 212-555-0100"))
        assertTrue(shown.toString(), shown.contains("7 days free for your fax number"))
        click(inbound, R.id.continue_payment)
        run.follow()
        // Returns whatever screen Continue opened; the callers treat it as the card screen.
        return run.front()
    }

    private fun payByCard(run: Run, card: Activity) {
        val widget = card.findViewById<CardInputWidget>(R.id.card_input_widget)
        // The widget's fields are set directly and Pay is tapped; follow then allows up to 60 s
        // for the payment round trip.
        widget.setCardNumber("4242424242424242")
        widget.setExpiryDate(12, 2030)
        widget.setCvcCode("123")
        click(card, R.id.card_pay)
        run.follow(60_000)
    }

    // ---- a user's device -------------------------------------------------------------------

    /** Online (a validated network), the number paywall on, nothing bought; the app started from its launcher. */
    private fun start(): Run {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) shadowOf(caps).addCapability(c)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // a device has an ANDROID_ID (InboundAlertPayment refuses a device without one), and the app's task is in
        // front, as the number sync (FaxNumbers) checks
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver,
            android.provider.Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4068")
        val task = ActivityManager.RunningTaskInfo()
        task.baseActivity = ComponentName("fax.app", "fax.app.Fax")
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setTasks(listOf(task))
        // Purchase state is global between tests. The Play purchases, Constant.payment_made and
        // Constant.ib_id are cleared so that one test's purchase cannot carry into the next.
        PlayStoreStandIn.reset()
        Constant.payment_made.clear()
        Constant.ib_id.clear()
        // With the number paywall on, the first start opens InboundWelcomeNew.
        BackendServer.setNumberPaywallShown(true)
        return Run().start(Host.launcherIntent())
    }

    /**
     * Fails the test unless Host.tap reports the tap as made.
     */
    private fun click(a: Activity, id: Int) = assertTrue(Host.tap(a.findViewById<View>(id)))

    /**
     * Returns the texts of the latest dialog only while it is still showing. When no dialog
     * exists, or the latest one is closed, it returns an empty list.
     */
    private fun dialogTexts(): List<String> {
        val d: Dialog = ShadowDialog.getLatestDialog() ?: return emptyList()
        return if (d.isShowing) texts(d.window!!.decorView) else emptyList()
    }

    /** The texts of every dialog shown in this test. */
    private fun shownTexts(): List<String> = ShadowDialog.getShownDialogs().flatMap { texts(it.window!!.decorView) }

    /**
     * Unlike the file-level texts(Dialog), this skips any view that is not VISIBLE together with
     * its subtree, and it trims each text.
     */
    private fun texts(v: View): List<String> {
        val out = ArrayList<String>()
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString().trim())
        if (v is ViewGroup) for (i in 0 until v.childCount) out.addAll(texts(v.getChildAt(i)))
        return out
    }

    /**
     * The system's part, as host.Host plays it, and also handing a finished activity's result back to the one that
     * started it for a result.
     */
    class Run {
        /**
         * Every activity built, in launch order. Finished activities stay in the list, so front()
         * and names() have to check isFinishing.
         */
        val activities = ArrayList<ActivityController<out Activity>>()
        /**
         * Maps each activity that was launched from another to that caller and its start intent.
         * An entry is removed once its result is handed back.
         */
        private val caller = HashMap<Activity, Pair<Activity, Intent>>()

        fun start(intent: Intent): Run {
            Host.installProviders()
            launch(intent, null)
            follow(60_000)
            return this
        }

        /**
         * Lists the simple class names, with "(x)" on finishing activities, for use in assertion
         * messages.
         */
        fun names() = activities.map { it.get().javaClass.simpleName + (if (it.get().isFinishing) "(x)" else "") }

        /**
         * The front is the newest activity that is not finishing; if all are finishing, it is the
         * last one built.
         */
        fun front(): Activity = activities.map { it.get() }.lastOrNull { !it.isFinishing } ?: activities.last().get()

        /**
         * Loops until maxMillis passes or 2.5 s go by with nothing to do. Each pass moves the
         * looper clock on and handles one event, in this order: a started activity, a started
         * service, a result to hand back. A handled event or a busy looper resets the quiet timer,
         * while an idle pass sleeps 20 ms and skips the reset. For example, with nothing pending
         * from t=0, the loop exits at about 2.5 s.
         */
        fun follow(maxMillis: Long = 20_000) {
            val app = shadowOf(RuntimeEnvironment.getApplication())
            val end = System.currentTimeMillis() + maxMillis
            var quiet = System.currentTimeMillis()
            var tick = quiet
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 2_500) {
                val now = System.currentTimeMillis()
                // idleFor advances the main looper by the wall time since the last pass, so
                // delayed posts come due at real pace.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - tick))
                tick = now
                val next = app.nextStartedActivity
                // A service is taken only when no activity start is pending, so each pass handles
                // a single event.
                val service = if (next == null) app.nextStartedService else null
                val finished = activities.map { it.get() }.firstOrNull { it.isFinishing && caller.containsKey(it) }
                when {
                    // The activity's caller is taken to be the newest one that is not finishing.
                    next != null && next.component != null -> launch(next, activities.map { it.get() }.lastOrNull { !it.isFinishing })
                    service != null && service.component != null -> {
                        @Suppress("UNCHECKED_CAST")
                        Robolectric.buildService(Class.forName(service.component!!.className) as Class<out Service>, service)
                            .create().startCommand(0, 1)
                    }
                    finished != null -> {
                        val (from, request) = caller.remove(finished)!!
                        if (!from.isFinishing) {
                            try {
                                // receiveResult throws "No intent matches" when the caller did not
                                // start the activity for a result. launch records a caller for
                                // plain starts too, so that error is ignored and any other error
                                // is rethrown.
                                shadowOf(from).receiveResult(request, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
                            } catch (e: RuntimeException) {
                                if (e.message?.startsWith("No intent matches") != true) throw e
                            }
                        }
                    }
                    // An activity intent with no component is dropped, but it still counts as
                    // activity and resets the quiet timer.
                    next != null -> {}
                    !shadowOf(Looper.getMainLooper()).isIdle -> {}
                    else -> {
                        Thread.sleep(20)
                        continue
                    }
                }
                quiet = System.currentTimeMillis()
            }
            // A final idle runs whatever is still queued on the main looper after the loop ends.
            shadowOf(Looper.getMainLooper()).idle()
        }

        private fun launch(intent: Intent, from: Activity?) {
            @Suppress("UNCHECKED_CAST")
            val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent)
            activities.add(c)
            // The caller is recorded before setup, because the activity may finish while it is
            // being set up, and its result must still find the caller.
            if (from != null) caller[c.get()] = Pair(from, intent)
            // setup moves the activity through create, start, postCreate, resume and visible.
            c.setup()
        }
    }
}
