/*
 * Loads a web page chosen by the "os" intent extra into a WebView, under a matching action-bar
 * title. "FAQ" and "EnterpriseQuote" open fixed pages. "web" opens a before-you-go page carrying
 * the subscription type and the Base64 subscription id. Any other value becomes the path prefix of
 * that page, and a null or empty value falls back to the android prefix. A progress dialog is
 * built in onCreate, shown for every platform except EnterpriseQuote, and closed by the inner
 * WebViewClient when a page finishes.
 */
package fax.app

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import java.util.Objects

class Cancel_SubscriptionActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any other member uses it.
     */
    lateinit var webView: WebView

    /**
     * Dismissed only from CustomWebViewClient.onPageFinished.
     */
    var dialog: ProgressDialog? = null
    /**
     * Drives the URL, whether the dialog is shown and how the home button exits.
     */
    var platform: String? = null
    var relMain: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cancel_subscription)

        // requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull<ActionBar>(supportActionBar).setDisplayHomeAsUpEnabled(true)
        Objects.requireNonNull<ActionBar>(supportActionBar).elevation = 0f
        Objects.requireNonNull<ActionBar>(supportActionBar).title =
            resources.getString(R.string.cancelSubscription)

        webView = findViewById(R.id.cancelWebview)
        relMain = findViewById(R.id.relMain)
        platform = intent.getStringExtra("os")
        val sub_id = intent.getStringExtra("sub_id")
        val type = intent.getStringExtra("sub_type")

        // "sub_id" is required on every launch, even for the FAQ and quote pages, because it is
        // encoded before the platform is checked. Base64.DEFAULT wraps long output and ends it
        // with a newline, so every line break is stripped to keep the id on one URL line.
        var base64 = Base64.encodeToString(sub_id!!.toByteArray(), Base64.DEFAULT)
        base64 = base64.replace("\n", "") // Remove the newline character

        // TextUtils.isEmpty is true for both null and "", so either one takes the final else
        // branch. All platform comparisons ignore case, so "faq" matches "FAQ".
        if (!TextUtils.isEmpty(platform) && !platform!!.equals("", ignoreCase = true)) {
            if (platform!!.equals("FAQ", ignoreCase = true)) {
                Objects.requireNonNull<ActionBar>(
                    supportActionBar
                ).title = resources.getString(R.string.faq)
                webView.loadUrl("https://support.example/hc/en-us/sections/115001438727-FAQ")
            } else if (platform!!.equals("EnterpriseQuote", ignoreCase = true)) {
                Objects.requireNonNull<ActionBar>(
                    supportActionBar
                ).title = resources.getString(R.string.EnterpriseQuote)
                webView.loadUrl("https://web.service.example/get-quote?type=webview")
            } else if (platform!!.equals("web", ignoreCase = true)) {
                // With type "monthly" and sub_id "123" (Base64 "MTIz"), the appended path is
                // web/beforeyougo?type=monthly&id=MTIz&utm_source=fax_app&utm_medium=android.
                var url = platform + "/beforeyougo?"
                url += "type=$type"
                url += "&id=" + base64 + "&utm_source=fax_app&utm_medium=android"
                webView.loadUrl("https://www.service.example/" + url)
            } else {
                // The raw extra becomes the first path segment, so "ios" gives
                // ios/beforeyougo?utm_source=fax_app&utm_medium=android.
                var url =
                    platform + "/beforeyougo?utm_source=fax_app&utm_medium=android"
                webView.loadUrl("https://www.service.example/" + url)
            }
        } else {
            var url = "android/beforeyougo?utm_source=fax_app&utm_medium=android"
            webView.loadUrl("https://www.service.example/" + url)
        }

        webView.webViewClient = CustomWebViewClient()
        webView.clearCache(true)

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true


        // Kotlin's nullable equals returns false for a null platform, so null takes the else
        // branch. Both branches build the same dialog; only the else branch shows it.
        if (platform.equals("EnterpriseQuote", ignoreCase = true)) {
            dialog = ProgressDialog(this, R.style.MyTheme)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.isIndeterminate = true
        } else {
            dialog = ProgressDialog(this, R.style.MyTheme)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.isIndeterminate = true
            dialog?.show()
        }
    }

    /**
     * Returns false in every case, handled or not.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // For the quote page, the WebView navigates away first, and finish runs 100 ms later
            // on the main thread.
            if (platform.equals("EnterpriseQuote", ignoreCase = true)) {
                webView.loadUrl("https://www.google.com")
                Handler(Looper.getMainLooper()).postDelayed({
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }, 100)
            } else {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
        return false
    }


    /**
     * Inner, so it can reach the outer dialog field.
     */
    private inner class CustomWebViewClient : WebViewClient() {
        override fun onPageStarted(webview: WebView, url: String, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Runs on every finished page, redirects included, so dismiss may be called again on a
            // dialog that is already closed or was never shown.
            if (dialog != null) {
                dialog!!.dismiss()
            }

        }
    }

    /**
     * Back finishes the activity without calling setResult, and it does not walk back through the
     * WebView history.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

}
