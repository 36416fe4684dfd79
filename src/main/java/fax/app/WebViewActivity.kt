/*
 * Shows the page named by the "url" extra in a WebView, under a toolbar whose title depends on the
 * "from" extra. The WebViewClient shows the progress bar while a page loads and reloads once when
 * a page finishes with no content height. It keeps every link tap out of the WebView: mailto and
 * http(s) links go to other apps through ACTION_VIEW, and all other links are dropped. Back, from
 * the key or the toolbar arrow, closes the activity rather than stepping back through WebView
 * history.
 */
package fax.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class WebViewActivity : AppCompatActivity() {

    var progressBar: ProgressBar? = null
    var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // The match is exact and case-sensitive, and a missing "from" extra falls through to the
        // e4 title.
        if (intent.getStringExtra("from").equals("Privacy", ignoreCase = false)) {
            toolbar.title = resources.getString(R.string.e3)
        } else {
            toolbar.title = resources.getString(R.string.e4)
        }
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)

        progressBar = findViewById(R.id.progressBar)
        progressBar!!.visibility = View.VISIBLE

        webView = findViewById(R.id.webView)
        webView!!.setWebViewClient(object : WebViewClient() {
            // This flag belongs to the client rather than to a page, so the empty-page retry
            // happens at most once in the activity's life.
            private var reloaded = false

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar!!.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                // An empty page is loaded again once
                if (view.contentHeight == 0 && !reloaded) {
                    reloaded = true
                    view.reload()
                } else {
                    progressBar!!.visibility = View.GONE
                    super.onPageFinished(view, url)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request gives an empty url, which returns false and leaves the WebView to
                // handle it.
                val url: Any = if (request != null)
                    request.url
                else
                    ""
                if (url.toString().length == 0)
                    return false

                // contains matches "mailto" anywhere in the URL, so such a link is handed to a
                // mail app before the http check runs.
                if (url.toString().contains("mailto")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                } else if (url.toString().contains("https://") || url.toString().contains("http://")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
                    startActivity(intent)
                    return true
                }
                // Any other scheme is dropped, because returning true stops the WebView from
                // loading it.
                return true
            }
        })

        webView!!.settings.setSupportZoom(true)
        webView!!.settings.javaScriptEnabled = true

        // The "url" extra is required; without it the !! throws during onCreate.
        val url: String =  intent.getStringExtra("url")!!
        webView!!.loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Finishing here skips WebView history, and super is still called with the key event.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
