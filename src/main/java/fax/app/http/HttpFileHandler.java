/*
 * A minimal HTTP/1.1 responder for a single socket: it reads the request line and headers, routes
 * on method and path, writes exactly one response and closes the socket. Uploads are buffered
 * whole in memory and parsed as multipart; downloads stream a PDF from the chosen message's
 * folder. State comes from static fields (Constant and UiTemplate.uiTemplate), read at request
 * time, and a saved upload's path is published through File_upload_name only after its response is
 * written.
 */
package fax.app.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import fax.app.Constant;
import fax.app.Utils.Utils;
import fax.app.template.UiTemplate;

/**
 * Serves one connection of the web service on port 8888: GET / shows the upload form (or, when
 * Constant.UploadORDownload is false, the download page), POST /upload stores the posted file in
 * Constant.LocalFiles and GET /download sends the fax named by Constant.mesgIDDownload.
 * The path of the last uploaded file is left in {@link #File_upload_name} for the screen that
 * polls it.
 */
public class HttpFileHandler {

    /** Path of the last file uploaded from a computer; "" when none is waiting. */
    public static volatile String File_upload_name = "";

    /** Largest upload taken (a fax document, not a backup). */
    private static final int MAX_UPLOAD = 50 * 1024 * 1024;

    public void handle(Socket socket) {
        try {
            // A 30 s read timeout turns a stalled client into a SocketTimeoutException, an
            // IOException, instead of holding this thread forever.
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            // null means the client closed before sending a line; the finally block still closes
            // the socket.
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            // Headers end at the first blank line; names are lower-cased so lookups like
            // "content-length" match any case, and a repeated header keeps its last value.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            // "GET /?x=1 HTTP/1.1" gives method "GET" and path "/?x=1", which the query cut below
            // turns into "/".
            String[] parts = requestLine.split(" ");
            String method = parts.length > 0 ? parts[0] : "";
            String path = parts.length > 1 ? parts[1] : "/";
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            Utils.Loge("HttpFileHandler", method + " " + path);
            UiTemplate template = UiTemplate.uiTemplate;
            // No template means no screen has built the pages yet, so every request gets 503.
            if (template == null) {
                sendText(out, 503, "Service Unavailable", "text/plain", "Not ready");
            } else if ("GET".equals(method) && "/".equals(path)) {
                if (Constant.UploadORDownload) {
                    sendText(out, 200, "OK", "text/html", template.uploadPage());
                } else {
                    File file = downloadFile();
                    sendText(out, 200, "OK", "text/html", template.downloadPage(file == null ? null : file.getName()));
                }
            } else if ("GET".equals(method) && "/download".equals(path)) {
                File file = downloadFile();
                if (file == null) {
                    sendText(out, 404, "Not Found", "text/plain", "No file");
                } else {
                    sendFile(out, file);
                }
            } else if ("POST".equals(method) && "/upload".equals(path)) {
                // Only a successful save changes File_upload_name, and it is set after the reply
                // is sent; a failed upload leaves the previous value in place.
                String saved = receiveUpload(in, headers);
                sendText(out, 200, "OK", "text/html", template.resultPage(saved == null ? "" : new File(saved).getName(), saved != null));
                if (saved != null) {
                    File_upload_name = saved;
                }
            } else {
                sendText(out, 404, "Not Found", "text/plain", "Not found");
            }
            // Flushed before the finally block closes the socket.
            out.flush();
        } catch (IOException e) {
            // Timeouts and client disconnects land here; they are logged and no response is
            // attempted.
            Utils.Loge("HttpFileHandler", e.toString());
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The fax offered for download: its merged PDF, else the received one, else the one sent. */
    private File downloadFile() {
        // Paths are built by plain concatenation, so PdfStore1 has to end with a separator; the
        // checks run in order main, inbound, sent, and an empty file counts as absent.
        if (Constant.PdfStore1 == null || Constant.mesgIDDownload == null || Constant.mesgIDDownload.isEmpty()) {
            return null;
        }
        File main = new File(Constant.PdfStore1 + Constant.mesgIDDownload + "/" + Constant.pdfmain);
        if (main.exists() && main.length() > 0) {
            return main;
        }
        File inbound = new File(Constant.PdfStore1 + Constant.mesgIDDownload + "/" + Constant.inboundpdf);
        if (inbound.exists() && inbound.length() > 0) {
            return inbound;
        }
        // a sent fax keeps the PDF it was sent as
        File sent = new File(Constant.PdfStore1 + Constant.mesgIDDownload + "/" + Constant.pdfname);
        return sent.exists() && sent.length() > 0 ? sent : null;
    }

    /** Reads a multipart/form-data body and stores its first file part; returns the saved path. */
    private String receiveUpload(InputStream in, Map<String, String> headers) throws IOException {
        String type = headers.get("content-type");
        int length;
        try {
            // A missing header makes parseInt(null) throw NumberFormatException, which also ends
            // here with no file saved.
            length = Integer.parseInt(headers.get("content-length"));
        } catch (NumberFormatException e) {
            return null;
        }
        // The whole body is read into one array, so MAX_UPLOAD (52428800 bytes) caps the memory
        // one upload can take.
        if (type == null || !type.toLowerCase(Locale.US).startsWith("multipart/form-data") || length <= 0 || length > MAX_UPLOAD) {
            return null;
        }
        // Searched in the header as sent, case-sensitively; 9 is the length of "boundary=".
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = type.substring(b + 9).trim();
        // The length check keeps a lone quote from being cut with substring(1, 0), which would
        // throw.
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] body = new byte[length];
        int read = 0;
        // read() may return fewer bytes than asked, hence the loop; at end of stream it stops
        // early and every later search is bounded by read, not length.
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        // ISO-8859-1 maps each boundary character to exactly one byte, matching the raw body
        // bytes.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0, read);
        while (pos >= 0) {
            // The extra 2 skips the CRLF that follows a delimiter line.
            int headerStart = pos + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart, read);
            if (headerEnd < 0) {
                return null;
            }
            String partHeaders = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            // Data ends just before the CRLF that precedes the next delimiter, so that CRLF is not
            // written into the file.
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart, read);
            if (next < 0) {
                return null;
            }
            // Parts without a filename, such as plain form fields, are skipped; the method returns
            // after the first named file part, so later files are ignored.
            String fileName = fileName(partHeaders);
            if (fileName != null && !fileName.isEmpty()) {
                File dir = new File(Constant.LocalFiles);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File target = new File(dir, fileName);
                // A file of the same name already in LocalFiles is overwritten.
                FileOutputStream fos = new FileOutputStream(target);
                try {
                    fos.write(body, dataStart, next - dataStart);
                } finally {
                    fos.close();
                }
                return target.getAbsolutePath();
            }
            // next + 2 is the start of the next "--boundary"; after the closing "--boundary--" no
            // blank line follows, so the header search fails and null is returned.
            pos = next + 2;
        }
        return null;
    }

    /** The file name of a part, without any directory the browser sent. */
    private static String fileName(String partHeaders) {
        // 10 is the length of filename=" in the part header.
        int i = partHeaders.indexOf("filename=\"");
        if (i < 0) {
            return null;
        }
        int end = partHeaders.indexOf('"', i + 10);
        if (end < 0) {
            return null;
        }
        String name = partHeaders.substring(i + 10, end);
        // Keeps what follows the last / or \, so "C:\docs\fax.pdf" gives "fax.pdf"; with neither
        // present, max(-1, -1) + 1 is 0 and the whole name is kept.
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // Every other character becomes "_": "fax (1).pdf" gives "fax _1_.pdf".
        return name.replaceAll("[^A-Za-z0-9._ -]", "_");
    }

    /**
     * Plain byte search for pattern in data between from and to; a match must lie wholly before
     * to, and the first start index found is returned, else -1.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from, int to) {
        outer:
        for (int i = Math.max(0, from); i <= to - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Reads up to LF and drops every CR; a blank line gives "", and null is returned only at end
     * of stream with nothing read.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
            // A line longer than 8192 bytes stops early and its remainder is read as the next
            // line.
            if (line.size() > 8192) {
                break;
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    private static void sendText(OutputStream out, int code, String reason, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // Content-Length counts UTF-8 bytes, not characters: "é" adds 2; "Connection: close"
        // matches the handler closing the socket after one response.
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    private static void sendFile(OutputStream out, File file) throws IOException {
        // The length is taken before streaming, and the file name goes into the header as it is.
        String head = "HTTP/1.1 200 OK\r\nContent-Type: application/pdf\r\nContent-Length: " + file.length()
                + "\r\nContent-Disposition: attachment; filename=\"" + file.getName() + "\"\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = fis.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            fis.close();
        }
    }
}
