package fax.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import fax.app.Utils.Utils

/**
 * Shows Twitter's authorisation page (extra "url") for Share. When the page sends the browser on
 * to Share's callback address, the OAuth verifier it carries is returned as the data Uri of a
 * RESULT_OK intent. Leaving the page returns RESULT_CANCELED.
 */
class TwitterWebview : AppCompatActivity() {

    var progressBar: ProgressBar? = null
    var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = resources.getString(R.string.share_twitter)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)

        progressBar = findViewById(R.id.progressBar)
        webView = findViewById(R.id.webView)
        webView!!.settings.javaScriptEnabled = true
        webView!!.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar!!.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressBar!!.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning true stops the WebView from loading the callback address. Every other
                // address loads normally.
                return request != null && handleCallback(request.url)
            }
        }

        val url = intent.getStringExtra("url")
        if (url.isNullOrEmpty()) {
            // No request token was obtained, so there is no page to show.
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        webView!!.loadUrl(url)
    }

    /** True when the address is Share's callback; the verifier then goes back to Share. */
    private fun handleCallback(uri: Uri): Boolean {
        // This is a prefix match, so the callback with any query string attached still matches.
        if (!uri.toString().startsWith(CALLBACK_URL)) return false
        val verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER)
        Utils.Loge("TwitterWebview", "callback reached")
        if (verifier.isNullOrEmpty()) {
            // The user refused access ("denied" instead of a verifier).
            setResult(RESULT_CANCELED)
        } else {
            // The verifier travels as the data Uri, and Share reads it back as plain text.
            setResult(RESULT_OK, Intent().setData(Uri.parse(verifier)))
        }
        finish()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow counts as a cancel, the same as refusing access.
            setResult(RESULT_CANCELED)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /** The callback address Share gives Twitter with the request token. */
        private const val CALLBACK_URL = "callback://myapp"
    }
}
