package fax.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

/**
 * The number paywall shown at start-up (by Fax, OutBoundWelcome and WelcomeScreen): it hosts the
 * Inbound_new purchase flow in R.id.main_container, with a close button that skips it. Skipping
 * (or Back) leads to Home unless the screen was opened from Home ("is_home"); after an outbound
 * purchase ("isPlus") Home gets the plan's login prompt extras. A finished number purchase
 * (com.action.number_purchase) closes this screen, since the purchase flow opens Home itself.
 */
class InboundWelcomeNew : AppCompatActivity() {

    private var isHome = false
    private var isPlus = false

    private val purchaseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbound_welcome_new)
        isHome = intent.getBooleanExtra("is_home", false)
        isPlus = intent.getBooleanExtra("isPlus", false)
        // Set for as long as this screen is up. skip clears it again, but the purchase broadcast
        // finishes without clearing it.
        Constant.fromInboundWelcome = true

        val close = findViewById<ImageView>(R.id.inbound_welcome_close)
        close.setOnClickListener { skip() }

        // Only on a fresh start. After recreation the fragment manager restores Inbound_new, and a
        // second replace would swap in a new instance.
        if (savedInstanceState == null) {
            val fragment = Inbound_new()
            fragment.arguments = Bundle()
            supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
        }

        val filter = IntentFilter("com.action.number_purchase")
        // Android 13 added the exported flag. RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(purchaseReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(purchaseReceiver, filter)
        }
    }

    override fun onDestroy() {
        // Matches the registration in onCreate, so each instance removes exactly the receiver it
        // added.
        unregisterReceiver(purchaseReceiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1111) {
            // Inbound_new asks GetProductPrice for the store prices through its activity.
            supportFragmentManager.findFragmentById(R.id.main_container)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back skips only when nothing is stacked above Inbound_new. Otherwise the stack pops as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && supportFragmentManager.backStackEntryCount == 0) {
            skip()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun skip() {
        Constant.fromInboundWelcome = false
        Constant.fromWelcome = false
        if (!isHome) {
            // CLEAR_TOP reuses a Home already in the task and drops the screens above it.
            val home = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            home.setClassName("fax.app", "fax.app.Home")
            home.putExtra("showOutbound", false)
            if (isPlus) {
                home.putExtra("mShowAlert", true)
                home.putExtra("title_login", intent.getStringExtra("title_login"))
                home.putExtra("desc_login", intent.getStringExtra("desc_login"))
                home.putExtra("plan_name", intent.getStringExtra("plan_name"))
                home.putExtra("plan_duration", intent.getStringExtra("plan_duration"))
            }
            startActivity(home)
        }
        finish()
    }
}
