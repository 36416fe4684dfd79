package fax.app

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.Worker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.BackendServer
import com.google.common.util.concurrent.ListenableFuture
import com.google.android.material.tabs.TabLayout
import fax.app.Fragments.Activitys
import fax.app.databases.DBAdapter
import fax.app.pdfview_new.PDFPreview
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors

/** The jobs of seeing and managing faxes, each as a user runs it from the fax list in Home. */
class FaxesJobTest : AppTest() {

    @Test
    fun faxListShowsSentReceivedAndDraftFaxesAndFollowsBroadcasts() {
        startApp()
        sentFaxes("12125551234")
        // A second start, so the list is read after sentFaxes closed its screens.
        val host = startApp()
        draft("Ann", "12125559876")
        // Tells Home to reload its list from the database.
        app().sendBroadcast(Intent(Constant.notify_adapter).setPackage(app().packageName))
        host.follow(2000)
        val home = home(host)
        val texts = listTexts(home)
        assertTrue(texts.toString(), texts.contains("Ann") && texts.contains("+12125551234"))
        // the Drafts tab narrows the list to the draft
        home.findViewById<TabLayout>(R.id.activitys_tabs).getTabAt(3)!!.select()
        assertEquals(1, home.findViewById<RecyclerView>(R.id.activitys_list).adapter!!.itemCount)
        assertTrue(listTexts(home).contains("Ann"))
    }

    @Test
    fun receivedFaxesOnMyNumberAndTheDemoFaxArriveInTheList() {
        startApp()
        BackendServer.giveNumber("12125550100", 1)
        BackendServer.receiveFax("12125550100", "13105550199", PDF, 1)
        // the next start finds the number subscription and syncs the numbers and faxes
        val host = startApp()
        assertTrue(host.services.contains("fax.app.services.GetFaxNumber"))
        assertTrue(listTexts(home(host)).contains("+1 310-555-0199"))
        // the demo fax of a new user, planted by the worker while the app is in the background
        inForeground(false)
        assertEquals(ListenableWorker.Result.success(), demoFaxWorker().doWork())
        val n = shadowOf(app().getSystemService(NotificationManager::class.java)).getNotification(51)
        assertEquals("You've received a new fax!", n.extras.getString(Notification.EXTRA_TEXT))
        app().sendBroadcast(Intent(Constant.notify_adapter).setPackage(app().packageName))
        host.follow(1000)
        // The demo fax is stored as received (db_Chk "99") and marked virtual.
        assertTrue(Activitys.readFaxes(app()).any { it.is_virtual == "1" && it.db_Chk == "99" })
    }

    @Test
    fun receivedFaxesAreDownloadedViewedAndDeleted() {
        startApp()
        BackendServer.giveNumber("12125550100", 1)
        val first = BackendServer.receiveFax("12125550100", "13105550199", PDF, 1)
        val second = BackendServer.receiveFax("12125550100", "13105550198", PDF, 1)
        BackendServer.receiveFax("12125550100", "13105550197", PDF, 1)
        val host = startApp()
        // the list, newest first, shows when each arrived
        val today = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(Date())
        // At least three, since three faxes arrived today and other rows may start with the date
        // too.
        assertTrue(listTexts(home(host)).toString(), listTexts(home(host)).count { it.startsWith(today) } >= 3)
        // tapping one below the first row downloads it (inbound/received_fax_download) and shows it
        val row = Activitys.readFaxes(app()).indexOfFirst { it.ob_msg_id == second }
        // Position 0 is ruled out, so the tap has to reach the right row of the list.
        assertTrue(row > 0)
        click(home(host), row)
        val stored = File(Constant.PdfStore1 + second + "/" + Constant.pdfmain)
        waitFor(host) { stored.length() > 0 }
        assertTrue(stored.readBytes().contentEquals(PDF))
        assertTrue(host.front() is PDFPreview)
        host.front().finish()
        host.follow(1000)
        // the received-fax notification opens the oldest through Fax and Home; delete: dashboard/delete,
        // then that row, and no other, leaves the list
        host.start(Intent(app(), Fax::class.java).putExtra("showreceive", true).putExtra("MessId", first)
                .putExtra("sendernumber", "13105550199").putExtra("num", "12125550100"), 30_000)
        waitFor(host) { File(Constant.PdfStore1 + first + "/" + Constant.pdfmain).length() > 0 }
        delete(host, host.front() as PDFPreview)
        // db_Chk "99" marks received faxes: three arrived and one was deleted.
        val left = Activitys.readFaxes(app()).filter { it.db_Chk == "99" }.map { it.ob_msg_id }
        assertEquals(2, left.size)
        assertTrue(left.toString(), !left.contains(first) && left.contains(second))
    }

    @Test
    fun sentFaxIsViewedAndExported() {
        startApp()
        val ob = sentFaxes("12125551234")[0]
        startApp()   // the status polls of two starts: sending, then delivered; a delivered fax can be shared
        val host = startApp()
        draft("Ann", "12125559876")
        val preview = openFax(host, ob.toString())
        val file = File(preview.intent.getStringExtra("URL")!!)
        // The only outbound fax so far.
        assertTrue(file.readBytes().contentEquals(BackendServer.outboundFaxes()[0]["pdf"] as ByteArray))
        val sa = shadowOf(app())
        // e-mail: a chooser over an ACTION_SEND of a copy of the PDF
        share(preview, R.id.pre_email)
        val mail = sa.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        val send = mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        // download to a computer: the local web service on port 8888 hands out the fax
        share(preview, R.id.pre_desktop)
        host.follow(1500)
        assertTrue(host.services.contains("fax.app.template.WebService"))
        // Plain HTTP on the loopback address.
        val served = URL("http://127.0.0.1:8888/download").openStream().use { it.readBytes() }
        assertTrue(served.contentEquals(file.readBytes()))
        val stop = alert()
        assertTrue(dialogTexts(stop).contains("Stop service"))
        Host.tap(stop.getButton(DialogInterface.BUTTON_POSITIVE))
        // Drive: the accounts permission, then the account chooser; the fax goes into the account's folder "fax"
        share(preview, R.id.pre_google)
        // Robolectric records the permission request as a started activity without answering it,
        // so the grant and its result are given by hand.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", sa.nextStartedActivity.action)
        sa.grantPermissions(android.Manifest.permission.GET_ACCOUNTS)
        preview.onRequestPermissionsResult(0, arrayOf(android.Manifest.permission.GET_ACCOUNTS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val chooser = sa.nextStartedActivity
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.action)
        // The account has to exist before the chooser's result names it.
        shadowOf(AccountManager.get(app())).addAccount(Account("ann@example.com", "com.google"))
        shadowOf(preview).receiveResult(chooser, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"))
        waitFor(host) { ShadowToast.getTextOfLatestToast() == app().getString(R.string.sucess1) }
        assertEquals(app().getString(R.string.sucess1), ShadowToast.getTextOfLatestToast())
        val drive = BackendServer.driveFiles("ann@example.com")
        val folder = drive.single { it["title"] == "fax" && it["mimeType"] == "application/vnd.google-apps.folder" }
        val saved = drive.single { it["parents"] == listOf(folder["id"]) }
        assertTrue((saved["content"] as ByteArray).contentEquals(file.readBytes()))
        // annotate in another app: its store page when it is not installed
        shadowOf(preview).clickMenuItem(R.id.pre_annotate)
        assertEquals("market://details?id=amplify.fill", sa.nextStartedActivity.data.toString())
    }

    @Test
    fun deliveredAndFailedFaxesOpenTheirViewsAndTheDeliveredOneItsReport() {
        startApp()
        BackendServer.failNumber("13125550000", "Line busy")
        val (good, bad) = sentFaxes("12125551234", "13125550000")
        // two status polls at two starts: sending, then delivered and failed; then the demo fax arrives
        startApp()
        val host = startApp()
        assertEquals(ListenableWorker.Result.success(), demoFaxWorker().doWork())
        val faxes = Activitys.readFaxes(app())
        // "3" is the delivered state and "1" the failed one.
        assertEquals("3", faxes.first { it.MessageId == good.toString() }.db_Chk)
        assertEquals("1", faxes.first { it.MessageId == bad.toString() }.db_Chk)
        // the list shows when the delivered and received faxes came
        val today = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(Date())
        // Exactly two, the delivered fax and the demo fax; the failed fax adds no such row.
        assertEquals(listTexts(home(host)).toString(), 2, listTexts(home(host)).count { it.startsWith(today) })
        // the failed fax: its view, from which it can be sent again
        var preview = openFax(host, bad.toString())
        assertTrue(shadowOf(preview).optionsMenu.findItem(R.id.pre_resend).isVisible)
        preview.finish()
        host.follow(1000)
        // the delivered fax, below the first row: its view and its transmission report
        assertTrue(Activitys.readFaxes(app()).indexOfFirst { it.MessageId == good.toString() } > 0)
        preview = openFax(host, good.toString())
        assertTrue(File(preview.intent.getStringExtra("URL")!!).readBytes().contentEquals(BackendServer.outboundFaxes().first { it["ob_id"] == good }["pdf"] as ByteArray))
        assertTrue(shadowOf(preview).optionsMenu.findItem(R.id.pre_report).isVisible)
        shadowOf(preview).clickMenuItem(R.id.pre_report)
        host.follow(1500)
        val report = host.front()
        val texts = Host.visibleTexts(report)
        assertTrue(texts.toString(), report is TransmissionNew && texts.contains("12125551234"))
    }

    @Test
    fun deliveredFaxesOpenAndStayDeletedThroughTheDashboardSync() {
        startApp()
        val (older, newest) = sentFaxes("16175550182", "13125550147")
        // Two starts, two status polls: sending, then delivered.
        startApp()
        startApp()
        // after a restart, and its dashboard sync, a delivered fax opens its own PDF, the same bytes as sent
        var host = startApp()
        var preview = openFax(host, older.toString())
        assertTrue(File(preview.intent.getStringExtra("URL")!!).readBytes().contentEquals(BackendServer.outboundFaxes().first { it["ob_id"] == older }["pdf"] as ByteArray))
        preview.finish()
        host.follow(1000)
        // the newest, deleted here, comes back from the dashboard at the next start; the older, deleted, does not
        delete(host, openFax(host, newest.toString()))
        host = startApp()
        delete(host, openFax(host, older.toString()))
        // the newest, which only the dashboard gave back: its PDF is downloaded (the copy its send left stays) and shown
        preview = openFax(host, newest.toString())
        val main = File(Constant.PdfStore1 + newest + "/" + Constant.pdfmain)
        waitFor(host) { main.length() > 0 }
        assertTrue(main.length() > 0 && File(Constant.PdfStore1 + newest + "/" + Constant.pdfname).exists())
        assertEquals(View.GONE, preview.findViewById<View>(R.id.progressbar_preview).visibility)
        startApp()
        assertEquals(listOf(newest.toString()), Activitys.readFaxes(app()).map { it.MessageId })
    }

    // ---- how a user's faxes come to be -------------------------------------------------------

    companion object {
        /**
         * A minimal one-page PDF with a US Letter media box (612×792 points, 8.5×11 in at 72 per
         * inch), compared byte for byte with what the app stores.
         */
        val PDF = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj " +
                "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").toByteArray()

        fun app() = RuntimeEnvironment.getApplication()

        /** VirtualFaxWorker as WorkManager would create it. */
        fun demoFaxWorker(): Worker {
            val executor = Executors.newSingleThreadExecutor()
            val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
                    executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
                    object : ProgressUpdater {
                        // A worker that reports progress or asks for the foreground fails here.
                        override fun updateProgress(c: Context, id: UUID, d: Data): ListenableFuture<Void> = throw UnsupportedOperationException()
                    },
                    object : ForegroundUpdater {
                        override fun setForegroundAsync(c: Context, id: UUID, f: ForegroundInfo): ListenableFuture<Void> = throw UnsupportedOperationException()
                    })
            // Found by class name and created by the default factory's reflective fallback.
            return WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app(), "fax.app.services.VirtualFaxWorker", params) as Worker
        }

        /** Starts the app from its launcher, as the system would on a device with storage mounted and the app's task running. */
        private var lastHost: Host? = null

        /** Ends the screens of an earlier start, as leaving the app would. */
        fun close(host: Host?) {
            // Newest screen first. Screens already destroyed are skipped, and a failure on one
            // does not stop the rest.
            host?.activities?.reversed()?.forEach { c -> try { if (!c.get().isDestroyed) c.pause().stop().destroy() } catch (e: Exception) { } }
            host?.activities?.clear()
        }

        fun startApp(): Host {
            close(lastHost)
            // Storage is set to mounted again at each start.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            val am = app().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val task = ActivityManager.RunningTaskInfo()
            // The app's own task, with Fax at its base, reported as running.
            task.baseActivity = ComponentName(app(), Fax::class.java)
            shadowOf(am).setTasks(listOf(task))
            inForeground(true)
            val cm = app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = ShadowNetworkCapabilities.newInstance()
            for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                    NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) shadowOf(caps).addCapability(c)
            // INTERNET, VALIDATED and NOT_SUSPENDED on the active network make the app see itself
            // online.
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            // FileProvider keeps the roots of the first data folder it saw; each test has its own
            val cache = FileProvider::class.java.getDeclaredField("sCache")
            cache.isAccessible = true
            (cache.get(null) as MutableMap<*, *>).clear()
            shadowOf(app().packageManager).setSystemFeature(PackageManager.FEATURE_PRINTING, true)
            // Up to 30 s for the launch.
            lastHost = Host().launch(30_000)
            return lastHost!!
        }

        /** Whether the app's process shows a screen (the system's process list). */
        fun inForeground(shown: Boolean) {
            val am = app().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val p = ActivityManager.RunningAppProcessInfo(app().packageName, android.os.Process.myPid(), arrayOf(app().packageName))
            // CACHED importance, not FOREGROUND, is how the app is told it shows no screen.
            p.importance = if (shown) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            shadowOf(am).setProcesses(listOf(p))
        }

        /** A draft as the cover wizard saves it. */
        fun draft(to: String, number: String): Long {
            // The static Fax.rec_id and pageCount are set for the save, and rec_id is zeroed again
            // after it.
            Fax.rec_id = 0
            Fax.pageCount = 1
            val db = DBAdapter(app())
            db.open()
            val id = db.addDrafts(to, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()), number, "Me", "", "", "Hello", "", "", "", "", "+1", "United States", "", System.currentTimeMillis().toString())
            db.updatePages("1")
            db.close()
            Fax.rec_id = 0
            return id
        }

        /** Faxes the user sends from the cover wizard (no cover page, one written page each), with the credits they take; their ob_ids. */
        fun sentFaxes(vararg numbers: String): List<Int> {
            close(lastHost)
            // Two credits for each fax.
            BackendServer.addCredits(2 * numbers.size)
            val s = Screens().start(Host.launcherIntent(), 60_000)
            val sent = ArrayList<Int>()
            for (number in numbers) {
                val wizard = openWizard(s)
                wizard.findViewById<Switch>(R.id.wizard_cover_switch).isChecked = false
                wizard.findViewById<EditText>(R.id.wizard_areacode).setText(number)
                writeText(s, wizard, "To " + number)
                Host.tap(wizard.findViewById<View>(R.id.wizard_send))
                s.run(40_000)
                // ob_ids rise, so the highest is this send's.
                sent.add(BackendServer.outboundFaxes().maxOf { it["ob_id"] as Int })
                // the rating screen that the first sent fax asks for is left out
                app().stopService(Intent(app(), fax.app.services.StartRating::class.java))
                // Back from the screen the send leaves in front.
                s.front().onBackPressed()
            }
            // what the sends left queued (their broadcasts) ends before their screens close
            s.follow(5_000)
            // each screen ends, its receivers with it, whether it was paused or in front
            for (c in s.activities.reversed()) for (step in listOf({ c.pause() }, { c.stop() }, { c.destroy() })) {
                try { if (!c.get().isDestroyed) step() } catch (e: Exception) { }
            }
            return sent
        }

        /**
         * The last Home opened if several are in the stack; throws if there is none.
         */
        fun home(host: Host): Home = host.activities.map { it.get() }.last { it is Home } as Home

        fun listTexts(home: Home): List<String> {
            val rv = home.findViewById<RecyclerView>(R.id.activitys_list)
            // Without a measure and layout at a fixed 1080×4000 size the RecyclerView has no bound
            // rows to read or tap; rows below 4000 px are not bound.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 4000)
            return texts(rv)
        }

        fun click(home: Home, position: Int) {
            listTexts(home)
            // The holder is null, and the tap fails, for a position not laid out or for -1.
            Host.tap(home.findViewById<RecyclerView>(R.id.activitys_list).findViewHolderForAdapterPosition(position)!!.itemView)
        }

        fun openFax(host: Host, messageId: String): PDFPreview {
            val home = home(host)
            app().sendBroadcast(Intent(Constant.notify_adapter).setPackage(app().packageName))
            host.follow(1000)
            // the prompt to rate the app, which a start after a sent fax may show: "later"
            if (host.front() is Ratefax) {
                Host.tap(alert().getButton(DialogInterface.BUTTON_NEUTRAL))
                host.follow(1000)
            }
            // Relies on readFaxes listing faxes in the adapter's order; an unknown id gives -1.
            click(home, Activitys.readFaxes(app()).indexOfFirst { it.MessageId == messageId })
            host.follow(3000)
            return host.front() as PDFPreview
        }

        /** Deletes the fax shown in preview from its menu. */
        fun delete(host: Host, preview: PDFPreview) {
            assertTrue(shadowOf(preview).optionsMenu.findItem(R.id.pre_delete).isVisible)
            shadowOf(preview).clickMenuItem(R.id.pre_delete)
            Host.tap(alert().getButton(DialogInterface.BUTTON_POSITIVE))
            host.follow(3000)
        }

        fun texts(v: View): List<String> {
            val out = ArrayList<String>()
            // A hidden view hides its whole subtree. Blank texts are left out and the rest are
            // trimmed.
            if (v.visibility != View.VISIBLE) return out
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) out.addAll(texts(v.getChildAt(i)))
            return out
        }

        /** The alert dialog on screen, laid out. */
        fun alert(): androidx.appcompat.app.AlertDialog {
            // Runs pending main-thread work, so a dialog about to be shown is shown.
            shadowOf(Looper.getMainLooper()).idle()
            // Throws if no AppCompat alert is showing; of several, the latest shown.
            return ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().last { it.isShowing }
        }

        /** Follows the run until done() holds (at most about 40 s). */
        fun waitFor(host: Host, done: () -> Boolean) {
            // Up to 40 follows of 1000 ms. It returns quietly on timeout, so callers assert the
            // condition again.
            for (i in 0 until 40) {
                if (done()) return
                host.follow(1000)
            }
        }

        /** Follows the run until an alert showing text is on screen (at most about 15 s); that alert. */
        fun alertWith(host: Host, text: String): androidx.appcompat.app.AlertDialog {
            // Up to 15 one-second follows, then fails, listing the texts of every dialog shown.
            for (i in 0 until 15) {
                val shown = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
                        .lastOrNull { it.isShowing && dialogTexts(it).contains(text) }
                if (shown != null) return shown
                host.follow(1000)
            }
            throw AssertionError("no dialog with " + text + ": " + ShadowDialog.getShownDialogs().map { dialogTexts(it) })
        }

        /**
         * Empty for no dialog or a hidden one.
         */
        fun dialogTexts(d: Dialog?): List<String> = if (d == null || !d.isShowing) emptyList() else texts(d.window!!.decorView)

        /** Taps an item of the fax view's share bar, which its button opens. */
        fun share(preview: Activity, item: Int) {
            // isShown is also false when an ancestor is hidden.
            if (!preview.findViewById<View>(R.id.floatingToolbar).isShown) {
                Host.tap(preview.findViewById<View>(R.id.fab_main))
                shadowOf(Looper.getMainLooper()).idle()   // a frame is drawn before the next tap
            }
            Host.tap(preview.findViewById<View>(item))
        }

        fun clickText(a: Activity, text: String) {
            fun find(v: View): View? {
                if (v is TextView && v.text.toString() == text) return v
                if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
                return null
            }
            // The first TextView, depth first, whose whole text matches; fails if there is none.
            Host.tap(find(a.window.decorView)!!)
        }
    }
}
