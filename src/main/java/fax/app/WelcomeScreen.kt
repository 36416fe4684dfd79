package fax.app

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import fax.app.function.CheckInternetConnection

/**
 * Welcome activity with fixed text and image. Its action button sends the user onward based on
 * connectivity and values held in Constant, and the close icon is hidden by welcome_popup.
 */
class WelcomeScreen : AppCompatActivity(), View.OnClickListener {
    var TAG = "Homemenu"
    var iv: ImageView? = null
    lateinit var sp: SharedPreferences
    private lateinit var mainTitle: TextView
    private lateinit var subTitle: TextView
    private lateinit var btnSelect: TextView
    private lateinit var btnSelectLayout: RelativeLayout
    /**
     * Created in onCreate; onClick dereferences it with !!, so it must be set before any click is
     * handled.
     */
    var conec: CheckInternetConnection? = null
    private lateinit var tvLater: ImageView
    var bannerType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shared = this
        // setContentView must come before the findViewById calls below, or they return null and
        // assigning to the non-null lateinit fields throws.
        setContentView(R.layout.welcome_screen)

        sp = PreferenceManager.getDefaultSharedPreferences(shared)
        conec = CheckInternetConnection(shared)

        iv = findViewById(R.id.main_image)
        btnSelect = findViewById(R.id.buy_number)
        btnSelectLayout = findViewById(R.id.buy_number_select)
        mainTitle = findViewById(R.id.maintitle)
        tvLater = findViewById(R.id.not_now)
        subTitle = findViewById(R.id.subtitle)
        // Both the text and its enclosing layout share this listener, so a tap on either one
        // reaches the same branch in onClick.
        btnSelect.setOnClickListener(this)
        btnSelectLayout.setOnClickListener(this)

        tvLater.setOnClickListener(this)
        Fax.popShow = true
        // Runs only after the views are bound, because it writes into them.
        welcome_popup()

        // On large screens only the titles are resized here; welcome_popup has already restyled
        // the button.
        if (isTablet) {
            // getDimension returns pixels, and setTextSize is told so.
            mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._8ssp))
            subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
        }
    }

    val isTablet: Boolean
        get() {
            val shared = this
            // Masking screenLayout keeps only the size class, so a normal screen (size 2) gives
            // false while large (3) or xlarge (4) gives true.
            return ((shared.resources.configuration.screenLayout
                    and Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE)
        }

    private fun welcome_popup() {
        mainTitle.text = resources.getString(R.string.welcomescreen1)
        subTitle.text = resources.getString(R.string.welcomescreen2)
        btnSelect.text = resources.getString(R.string.started)
        // iv is nullable but is set in onCreate before this call, so !! holds on this path.
        iv!!.setImageResource(R.drawable.fax_welcome)
        btnSelect.backgroundTintList = resources.getColorStateList(R.color.faxBlue)

        // INVISIBLE keeps the close icon's space in the layout but hides it, and a hidden view
        // receives no taps.
        tvLater.visibility = View.INVISIBLE

        if (isTablet) {
            // Replaces the button's whole text appearance, including its size, on large screens.
            btnSelect.setTextAppearance(this, android.R.style.TextAppearance_Large)
        }
    }


    override fun onClick(v: View) {
        // The close icon only finishes this screen and starts nothing.
        if (v == tvLater) {
            finish()
        } else if (v == btnSelectLayout || v == btnSelect) {
            ApplicationController.adjustSDKTrackEvent(Constant.click_on_continue)
            val shared = this
            val animation =
                AnimationUtils.loadAnimation(shared, R.anim.bounce_effect) // load the animation
            // The bounce always plays on the layout, whichever of the two views was tapped.
            btnSelectLayout.startAnimation(animation) // set the animation to the button
            // When offline, the subscription checks are skipped and Home opens with showOutbound
            // true.
            if (conec!!.CheckInternet()) {
                // Not subscribed (is_subscribed is "0", case-insensitive) with at least one
                // outbound product goes to OutBoundWelcome, and this test wins over
                // ib_subscription.
                if (Constant.is_subscribed.equals("0", ignoreCase = true) && Constant.outbound_products.size > 0) {
                    Constant.fromWelcome = true
                    val intent = Intent(shared, OutBoundWelcome::class.java)
                    intent.putExtra("is_inbound", true)
                    intent.putExtra("is_home", false)
                    startActivity(intent)
                } else if (Constant.ib_subscription == 0) {
                    // Connectivity is checked again; Home is opened only if it has dropped since
                    // the outer check.
                    if (conec!!.CheckInternet()) {
                        Constant.fromWelcome = true
                        val intent =
                            Intent(shared, InboundWelcomeNew::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        // Home is addressed by package and class name; CLEAR_TOP brings an
                        // existing Home to the front and drops the activities above it.
                        val intent =
                            Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setClassName(
                                "fax.app", "fax.app.Home"
                            )
                        intent.putExtra("showOutbound", false)
                        startActivity(intent)
                    }
                } else {
                    val intent =
                        Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setClassName(
                            "fax.app", "fax.app.Home"
                        )
                    intent.putExtra("showOutbound", false)
                    startActivity(intent)
                }
                // Every online branch ends here, so this screen closes after whichever activity
                // was started, including the inbound path that has already called finish().
                finish()
            } else {
                val intent =
                    Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setClassName(
                        "fax.app", "fax.app.Home"
                    )
                intent.putExtra("showOutbound", true)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back returns false without calling super, so this screen does not handle it; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
