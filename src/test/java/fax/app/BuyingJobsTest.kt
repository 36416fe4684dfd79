/*
 * Runs the app's buying journeys (plans, credits, restore and cancelling) through its own screens.
 * Before each test, PlayStoreStandIn and StripeStandIn are reset and the start-up flags in
 * Constant are cleared. A Host extension run() follows the app and then passes each finishing
 * activity's result to the activity below it, and repeats while any result is delivered; the
 * delivered set keeps a result from being passed twice. Helpers read and dismiss dialogs, fill the
 * card widget, open settings rows and read the credits shown on Home. Most tests first try a
 * payment that is declined or cancelled, then approve one, mark it paid with
 * BackendServer.setPaid, and check Constant fields and the front screen after each step.
 */
package fax.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.android.billingclient.api.PlayStoreStandIn
import com.stripe.android.StripeStandIn
import com.stripe.android.view.CardInputWidget
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * Buying (plans, credits, restore, manage), run through the app's own screens with the
 * stores unpaid by default; only the test's own calls pay (the store stand-in and the backend's verification).
 */
class BuyingJobsTest : AppTest() {

    /**
     * Activities whose result was already handed on. JUnit makes a new test instance per test, so
     * the set starts empty each time.
     */
    private val delivered = HashSet<Activity>()

    @Before
    fun storesUnpaidDeviceOnline() {
        // Clears any approved or owned purchase left by an earlier test, so every payment is
        // refused until this test allows one.
        PlayStoreStandIn.reset()
        StripeStandIn.reset()
        // a fresh process: the start-up flags other runs in this JVM may have left set
        Constant.fromWelcome = false
        Constant.isfromHome = false
        Constant.CountryName = "United States"
        Constant.CountryName_GPS = "United States"
        // The same three capabilities are set on the active network, so the app's purchase and
        // backend calls see the device online.
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val nc = ShadowNetworkCapabilities.newInstance()
        for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) shadowOf(nc).addCapability(c)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, nc)
    }

    // ---- the system's part: results go back to the screen that asked for them ----

    private fun Host.run(): Host {
        // At most 8 rounds. It stops early after a round that delivers no result, since nothing
        // new can have started.
        repeat(8) {
            follow(30_000)
            if (!deliverResults(this)) return this
        }
        return this
    }

    private fun deliverResults(host: Host): Boolean {
        var any = false
        for (i in host.activities.indices) {
            val done = host.activities[i].get()
            // Skips activities still running, and those already in the set, because add() returns
            // false for a duplicate.
            if (!done.isFinishing || !delivered.add(done)) continue
            // The result goes to the nearest earlier activity that is not finishing. For example,
            // with [Home, Add_Credit finishing, CreditCard_Payment finishing], both finishing
            // screens deliver to Home.
            val caller = (i - 1 downTo 0).map { host.activities[it].get() }.firstOrNull { !it.isFinishing } ?: continue
            try {
                // Throws when the caller did not start this activity for a result. The activity
                // stays in the set even so, so it is not retried.
                shadowOf(caller).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
                any = true
            } catch (e: RuntimeException) {
                // not started for a result
            }
        }
        return any
    }

    /**
     * The most recent activity of that class. It throws if none is open.
     */
    private fun Host.screen(cls: Class<*>) = activities.map { it.get() }.last { cls.isInstance(it) }

    private fun Activity.click(id: Int) = Host.tap(findViewById<View>(id))

    private fun dialogText(): String {
        val d = ShadowDialog.getLatestDialog()
        // An empty string, rather than null, when no dialog is showing. The callers' contains()
        // checks then simply fail.
        if (d == null || !d.isShowing) return ""
        val out = ArrayList<String>()
        fun walk(v: View) {
            // Hidden subtrees are skipped, so text in collapsed parts of a dialog cannot satisfy
            // an assertion.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (k in 0 until v.childCount) walk(v.getChildAt(k))
        }
        walk(d.window!!.decorView)
        // Joined with " | ". The assertions look for a phrase anywhere in this string.
        return out.joinToString(" | ")
    }

    private fun pressOk() {
        shadowOf(Looper.getMainLooper()).idle()   // the dialog is laid out
        val d = ShadowDialog.getLatestDialog()
        // Both the AndroidX and the framework AlertDialog are handled. Any other latest dialog
        // fails the test.
        when (d) {
            is AlertDialog -> Host.tap(d.getButton(DialogInterface.BUTTON_POSITIVE))
            is android.app.AlertDialog -> Host.tap(d.getButton(DialogInterface.BUTTON_POSITIVE))
            else -> throw AssertionError("no alert: $d")
        }
    }

    /**
     * The expiry year is always 2031. For example, month 11 shows as 11/31 when the saved card is
     * offered again.
     */
    private fun enterCard(a: Activity, number: String = "4242 4242 4242 4242", month: Int = 12) {
        val card = a.findViewById<CardInputWidget>(R.id.card_input_widget)
        card.setCardNumber(number)
        card.setExpiryDate(month, 2031)
        card.setCvcCode("123")
    }

    /** Launches the app and leaves the first-run welcome (its "not now" is hidden: Back): Home. */
    private fun home(): Host {
        val host = Host().launch(60_000)
        if (host.front() is WelcomeScreen) {
            // The welcome's hidden "not now" leaves Back as the only way on, followed by run() so
            // Home comes to the front.
            host.front().onBackPressed()
            host.run()
        }
        assertEquals(Home::class.java, host.front().javaClass)
        return host
    }

    private fun settingsRow(host: Host, title: Int) {
        val home = host.screen(Home::class.java)
        shadowOf(home).clickMenuItem(R.id.home_menu_settings)
        host.run()
        val list = home.findViewById<ListView>(R.id.mSettingList)
        val rows = (0 until list.adapter.count).map { (list.adapter.getItem(it) as NavItem).mTitle }
        // Titles are compared without regard to case. The assert prints all row titles when none
        // matches.
        val pos = rows.indexOfFirst { it.equals(home.getString(title), true) }
        assertTrue(rows.toString(), pos >= 0)
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
        host.run()
    }

    private fun shownCredits(host: Host): String {
        val home = host.activities.last { it.get() is Home }
        home.pause().resume()   // back in front once the screens above it are gone
        // The first visible text starting with "Credits", for example "Credits: 10".
        return Host.visibleTexts(home.get()).first { it.startsWith("Credits") }
    }

    // ---- the outbound plan ----

    @Test
    fun j2PaywallAtStartSkipGoesToNumberPaywall() {
        // With both paywalls switched on, skipping the first leads to the number paywall.
        BackendServer.setPaywallShown(true)
        BackendServer.setNumberPaywallShown(true)
        val host = Host().launch(60_000)
        assertEquals(OutBoundWelcome::class.java, host.front().javaClass)
        host.front().click(R.id.not_now)
        host.run()
        assertTrue(host.screens.toString(), host.screens.contains(InboundWelcomeNew::class.java.name))
        // The subscription flag is kept as a string, "0" or "1".
        assertEquals("0", Constant.is_subscribed)
    }

    @Test
    fun j32OnboardingPlanByCard() {
        val host = Host().launch(60_000)
        host.front().click(R.id.buy_number)   // "Get started" on the first-run welcome
        host.run()
        val paywall = host.front()
        assertEquals(OutBoundWelcome::class.java, paywall.javaClass)
        paywall.click(R.id.buy_number1)
        host.run()
        val card = host.front()
        assertEquals(Outbound_Stripe_Subscription::class.java, card.javaClass)
        enterCard(card)
        card.click(R.id.card_pay)
        host.run()
        // declined by default: the card form says so and nothing is bought
        assertEquals(card.getString(R.string.card_support), card.findViewById<TextView>(R.id.waring).text.toString())
        assertEquals(card, host.front())

        // The value approveNextPayment returns is what setPaid marks as paid. The next press
        // therefore passes both the card charge and the backend's check.
        BackendServer.setPaid(StripeStandIn.approveNextPayment())
        card.click(R.id.card_pay)
        host.run()
        assertTrue(dialogText(), dialogText().contains("Your plan is active."))
        pressOk()
        host.run()
        assertEquals(paywall, host.front())
        assertEquals("1", Constant.is_subscribed)
        assertEquals("stripe", Constant.ob_sub_platform)   // the settings read back from the server
        paywall.click(R.id.not_now)
        host.run()
        assertEquals(Home::class.java, host.front().javaClass)
    }

    @Test
    fun j32PlayCancelledTrialOfferThenBoughtAsGuest() {
        BackendServer.setPaywallShown(true)
        // With card payments off, the plan goes through the Play store. Its cancelled flow leads
        // to the one-time offer.
        BackendServer.setCardPayments(false)
        val host = Host().launch(60_000)
        host.front().click(R.id.buy_number1)
        host.run()
        // the store flow was cancelled: the one-time offer follows
        val offer = host.front()
        assertEquals(OfferBannerActivity::class.java, offer.javaClass)
        offer.click(R.id.btnGetOffer)
        host.run()
        assertEquals(offer, host.front())
        assertEquals("0", Constant.is_subscribed)

        // The next ob_monthly purchase succeeds in the store and is marked paid on the backend, so
        // the offer's button now buys the plan.
        BackendServer.setPaid(PlayStoreStandIn.setNextPurchase("ob_monthly"))
        offer.click(R.id.btnGetOffer)
        host.run()
        assertEquals("1", Constant.is_subscribed)
        assertEquals(PurchaseLogin::class.java, host.front().javaClass)   // a guest is asked to log in to keep it
    }

    @Test
    fun j32PlanOfferedBeforeSendingAFax() {
        BackendServer.setCardPayments(false)
        val host = home()
        // The send screen is opened straight from Home with its expected extras, all as strings
        // except planposition.
        val offer = Intent(host.front(), NewSendFaxActivity::class.java)
            .putExtra("required_credit", "3").putExtra("planposition", 0).putExtra("pages", "3")
            .putExtra("file_size", "40").putExtra("file_url", "")
        host.start(offer, 30_000)
        val send = host.front()
        // The sheet holding relContinuePayment is kept, and the second attempt taps it again.
        val sheet = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.relContinuePayment) != null }
        Host.tap(sheet.findViewById<View>(R.id.relContinuePayment))
        host.run()
        assertEquals(send, host.front())
        assertEquals("0", Constant.is_subscribed)

        BackendServer.setPaid(PlayStoreStandIn.setNextPurchase("ob_monthly"))
        Host.tap(sheet.findViewById<View>(R.id.relContinuePayment))
        host.run()
        assertEquals("1", Constant.is_subscribed)
        assertTrue(host.screens.toString(), host.screens.contains(PlanActiveScreen::class.java.name))
    }

    @Test
    fun j32PlanFromSettingsThenJ37Unsubscribe() {
        val host = home()
        settingsRow(host, R.string.sub_faxing)
        val card = host.front()
        assertEquals(Outbound_Stripe_Subscription::class.java, card.javaClass)
        BackendServer.setPaid(StripeStandIn.approveNextPayment())
        enterCard(card)
        card.click(R.id.card_pay)
        host.run()
        pressOk()
        host.run()
        assertEquals("1", Constant.is_subscribed)
        // A fresh plan is not marked cancelled. The cancel request below only leads to the
        // ContactUsCommon screen.
        assertEquals("0", Constant.sub_cancelled)

        // the same row now manages the plan
        settingsRow(host, R.string.sub_faxing)
        val manage = ShadowDialog.getLatestDialog()
        Host.tap(manage.findViewById<View>(R.id.txtOptions))
        assertEquals(View.VISIBLE, manage.findViewById<View>(R.id.linearOptions).visibility)
        Host.tap(manage.findViewById<View>(R.id.txtUnsubscribe))
        pressOk()   // "Request cancellation"
        host.run()
        assertEquals(ContactUsCommon::class.java, host.front().javaClass)
    }

    // ---- credits ----

    @Test
    fun j33CreditsByCard() {
        val host = home()
        shadowOf(host.front()).clickMenuItem(R.id.home_menu_credits)
        host.run()
        val credits = host.front()
        assertEquals(Add_Credit::class.java, credits.javaClass)
        assertTrue(Host.visibleTexts(credits).toString(), Host.visibleTexts(credits).containsAll(listOf("\$4.99", "\$39.99")))
        credits.click(R.id.credit_continue)
        host.run()
        val card = host.front()
        assertEquals(CreditCard_Payment::class.java, card.javaClass)
        // The PayPal switch only shows the paypal_unavailable dialog, which is dismissed before
        // the card is used.
        card.click(R.id.paypal)   // the PayPal switch: no PayPal SDK here
        assertTrue(dialogText(), dialogText().contains(card.getString(R.string.paypal_unavailable)))
        pressOk()
        enterCard(card, "5555 5555 5555 4444", 11)
        card.click(R.id.card_pay)
        host.run()
        assertEquals(card, host.front())
        // The declined charge leaves the shown credits at 0.
        assertEquals("Credits: 0", shownCredits(host))

        BackendServer.setPaid(StripeStandIn.approveNextPayment())
        card.click(R.id.card_pay)
        host.run()
        assertTrue(dialogText(), dialogText().contains("10"))
        pressOk()
        host.run()
        assertEquals(Home::class.java, host.front().javaClass)
        assertEquals("Credits: 10", shownCredits(host))

        // the next purchase offers the card paid with, masked, and charges it unpaid until approved
        shadowOf(host.front()).clickMenuItem(R.id.home_menu_credits)
        host.run()
        host.front().click(R.id.credit_continue)
        host.run()
        val again = host.front()
        // The saved card shows only its last four digits, 4444, and the expiry 11/31 from
        // enterCard(card, ..., 11).
        assertTrue(Host.visibleTexts(again).toString(), Host.visibleTexts(again).containsAll(listOf("************4444", "11/31")))
        again.click(R.id.card_pay)
        host.run()
        assertTrue(dialogText(), dialogText().contains("We could not verify this payment."))
        pressOk()

        // The kept card is charged through a separate approval from a new card. Without it the
        // charge fails with the verification message.
        BackendServer.setPaid(StripeStandIn.approveNextKeptCardCharge())
        again.click(R.id.card_pay)
        host.run()
        assertTrue(dialogText(), dialogText().contains("10"))
        pressOk()
        host.run()
        // Two packs of 10 credits each: 10 + 10 = 20.
        assertEquals("Credits: 20", shownCredits(host))
    }

    // ---- restore ----

    @Test
    fun j36RestorePlan() {
        val host = home()
        settingsRow(host, R.string.restore)
        // With nothing owned, the result is only the toast "Purchase not found".
        assertEquals("Purchase not found", ShadowToast.getTextOfLatestToast())

        // Owned in the store but not marked paid, so the restore ends in the dialog saying nothing
        // was found.
        val order = PlayStoreStandIn.ownPurchase("ob_monthly")   // owned in the store, not paid on the backend
        settingsRow(host, R.string.restore)
        assertTrue(dialogText(), dialogText().contains("No purchase was found to restore."))
        pressOk()

        BackendServer.setPaid(order)
        settingsRow(host, R.string.restore)
        assertTrue(dialogText(), dialogText().contains("Your plan has been restored."))
        pressOk()
        host.run()
        // After the plan is restored, the app moves to ForceLoginActivity.
        assertEquals(ForceLoginActivity::class.java, host.front().javaClass)
    }

    // ---- rules and error paths of a store purchase ----

    @Test
    fun playPurchaseErrors() {
        BackendServer.setCardPayments(false)
        val host = home()
        shadowOf(host.front()).clickMenuItem(R.id.home_menu_credits)
        host.run()
        val credits = host.front()

        // no Google account on the device
        PlayStoreStandIn.setNoAccount(true)
        credits.click(R.id.credit_continue)
        host.run()
        assertTrue(dialogText(), dialogText().contains(credits.getString(R.string.addgoogleaccount)))
        pressOk()

        // cancelled in the store: nothing happens
        PlayStoreStandIn.setNoAccount(false)
        credits.click(R.id.credit_continue)
        host.run()
        assertEquals(credits, host.front())

        // paid in the store, refused by the backend's verification
        PlayStoreStandIn.setNextPurchase("credits_10")
        credits.click(R.id.credit_continue)
        host.run()
        assertTrue(dialogText(), dialogText().contains("We could not verify this payment."))
        pressOk()
        // A purchase the backend refuses adds no credits: the count kept without login stays "0".
        assertEquals("0", Constant.USER_CREDIT_WITHOUT_LOGIN)

        // paid and verified
        BackendServer.setPaid(PlayStoreStandIn.setNextPurchase("credits_10"))
        credits.click(R.id.credit_continue)
        host.run()
        assertEquals(Home::class.java, host.front().javaClass)
        assertEquals("Credits: 10", shownCredits(host))
    }

    @Test
    fun j19PayForAFaxWithCredits() {
        BackendServer.setCardPayments(false)
        // Set so that the number 12125550100 is read with the +1 country code.
        Constant.CountryCode = "+1"
        // A Screens run of its own, so run(60_000) here is its own method, not the Host extension
        // above.
        val s = Screens().start(Host.launcherIntent(), 60_000)
        val wizard = openWizard(s)
        fillCover(wizard, "Ann Lee", "12125550100", "Contract", "Hello")
        sendToPaywall(s, wizard)
        // the send sheet offers the plan; closed, the wizard asks how to pay
        Host.tap(ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.closecredit) != null }
            .findViewById<View>(R.id.closecredit))
        s.follow(5_000)
        // The positive button of the dialog that follows is "Buy credits", which opens the credit
        // packs.
        pressOk()   // "Buy credits"
        s.follow(10_000)
        val packs = s.front()
        assertTrue(Host.visibleTexts(packs).toString(), Host.visibleTexts(packs).containsAll(listOf("\$4.99", "50¢/page")))
        packs.click(R.id.credit_continue)
        s.follow(10_000)
        assertEquals(packs, s.front())   // cancelled in the store
        BackendServer.setPaid(PlayStoreStandIn.setNextPurchase("credits_10"))
        packs.click(R.id.credit_continue)
        s.run(60_000)
        val faxes = BackendServer.outboundFaxes()
        assertEquals(1, faxes.size)
        // One fax was sent and charged 1 credit. From the 10 bought, 9 remain, which the next line
        // checks.
        assertEquals(1, faxes[0]["credits"])
        assertEquals("9", Constant.USER_CREDIT_WITHOUT_LOGIN)
        assertTrue(s.front() is ShowFaxStatus)
    }
}
