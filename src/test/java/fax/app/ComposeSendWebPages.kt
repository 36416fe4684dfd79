package fax.app

import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64
import java.util.concurrent.TimeUnit

/**
 * Plays the browser engine's part for the cover pages the app builds in a WebView, which Robolectric's WebView
 * does not run: when a page of the app's assets has been loaded it reports the page finished to the app's
 * WebViewClient, and it runs each "javascript:" URL the app then loads against that page's own scripts (the
 * app's assets pdfwriter.js and coverfill.js) with node, handing what the page passes to its JavaScript
 * interface (AndroidFunction.getBytesFromFiles) back to the app. A URL is parsed as a browser does: tabs and
 * line breaks are dropped, then it is percent-decoded. node has no canvas, so a logo is not drawn.
 */
object ComposeSendWebPages {
    /**
     * Keys of view and URL already handled, never cleared. A WebView keeps reporting its last URL,
     * so without this each page or script would run again on every step.
     */
    private val done = HashSet<String>()

    /** Moves each WebView of [views] one step on; true if anything happened. */
    fun step(views: List<WebView?>): Boolean {
        var acted = false
        for (view in views.filterNotNull()) {
            val shadow = shadowOf(view)
            val url = shadow.lastLoadedUrl ?: continue
            val key = System.identityHashCode(view).toString() + url.hashCode()
            if (!done.add(key)) continue
            acted = true
            if (url.startsWith("file:///android_asset/")) {
                shadow.webViewClient.onPageFinished(view, url)
            } else if (url.startsWith("javascript:")) {
                val bytes = run(url)
                val api = shadow.getJavascriptInterface("AndroidFunction")
                // Called by reflection, since the interface object is of the app's own type.
                api.javaClass.methods.first { it.name == "getBytesFromFiles" }.invoke(api, bytes)
            }
        }
        return acted
    }

    private fun run(url: String): ByteArray {
        // One folder per process, so test JVMs running at once don't share page.js.
        val dir = File(System.getProperty("java.io.tmpdir"), "pages" + ProcessHandle.current().pid())
        dir.mkdirs()
        val assets = RuntimeEnvironment.getApplication().assets
        val script = StringBuilder()
        // Setting an image's src fails it on the next tick, so the page goes on without a logo.
        script.append("var Image = function () { var self = this; Object.defineProperty(this, 'src', { set: function () { setTimeout(function () { self.onerror(); }, 0); } }); };\n")
        // Bytes leave as base64 so they cross stdout as text; run decodes them back.
        script.append("var AndroidFunction = { getBytesFromFiles: function (a) { process.stdout.write(Buffer.from(a).toString('base64')); } };\n")
        for (name in arrayOf("pdfwriter.js", "coverfill.js")) {
            script.append(assets.open(name).use { String(it.readBytes(), Charsets.UTF_8) }).append("\n")
        }
        val call = File(dir, "call.txt")
        call.writeText(url.substring("javascript:".length))
        script.append("var src = require('fs').readFileSync(process.argv[2], 'utf8').replace(/[\\t\\n\\r]/g, '');\n")
        // A malformed percent sequence leaves the text undecoded rather than stopping the run.
        script.append("try { src = decodeURIComponent(src); } catch (e) {}\n")
        script.append("eval(src);\n")
        val js = File(dir, "page.js")
        js.writeText(script.toString())
        val p = ProcessBuilder("node", js.absolutePath, call.absolutePath).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // Output is read to its end before waiting, so node never blocks on a full pipe; the
        // result of the wait is not checked.
        val out = p.inputStream.readBytes()
        p.waitFor(60, TimeUnit.SECONDS)
        return Base64.getDecoder().decode(out)
    }
}
