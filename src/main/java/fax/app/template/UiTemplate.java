package fax.app.template;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import fax.app.R;

/**
 * The pages of the "from a computer" web service. The screen that starts WebService builds one
 * (it becomes {@link #uiTemplate}); the page texts come from that screen's resources.
 */
public class UiTemplate {

    /** The template of the running web service; reset to null before a new session. */
    public static UiTemplate uiTemplate;

    private final Context context;

    public UiTemplate(Activity activity) {
        // The static field keeps only the application context, never the activity.
        this.context = activity.getApplicationContext();
        // Each new template replaces the static one; the last one built serves the pages.
        uiTemplate = this;
    }

    /** Page with a file form that posts to /upload. */
    public String uploadPage() {
        // Both the title and the button text pass through escape; page() escapes only the title.
        return page(context.getString(R.string.compose_web_upload_title),
                "<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
                        + "<p><input type=\"file\" name=\"file\"></p>"
                        + "<p><input type=\"submit\" value=\"" + escape(context.getString(R.string.compose_web_upload_button)) + "\"></p>"
                        + "</form>");
    }

    /** Page with a link to the fax offered for download. */
    public String downloadPage(String fileName) {
        // A null or empty name gives a page without a link.
        if (TextUtils.isEmpty(fileName)) {
            return page(context.getString(R.string.compose_web_download_title),
                    "<p>" + escape(context.getString(R.string.compose_web_no_file)) + "</p>");
        }
        return page(context.getString(R.string.compose_web_download_title),
                "<p><a href=\"/download\">" + escape(fileName) + "</a></p>");
    }

    /** Page shown after an upload. */
    public String resultPage(String fileName, boolean saved) {
        // The name is escaped together with the message through escape(text) below.
        String text = saved ? context.getString(R.string.compose_web_uploaded) + " " + fileName
                : context.getString(R.string.compose_web_upload_failed);
        return page(context.getString(R.string.compose_web_upload_title),
                "<p>" + escape(text) + "</p><p><a href=\"/\">" + escape(context.getString(R.string.compose_web_again)) + "</a></p>");
    }

    private String page(String title, String body) {
        // The body is inserted as it stands, so callers escape their own parts.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body style=\"font-family:sans-serif;margin:2em\"><h2>" + escape(title) + "</h2>" + body + "</body></html>";
    }

    /**
     * Null gives "". "&" is replaced first; otherwise the "&" of an inserted "&lt;" would become
     * "&amp;lt;". For example, a<"b" becomes a&lt;&quot;b&quot;.
     */
    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
