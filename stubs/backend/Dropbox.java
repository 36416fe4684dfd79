// Part of the backend stand-in (see BackendServer): a small replacement for Dropbox's API v2 server, which can't
// be reached here. It answers only the calls the app's file picker makes: files/list_folder on api.dropboxapi.com
// and files/download on content.dropboxapi.com (the file's metadata in the Dropbox-API-Result header, its bytes in
// the body). Files are kept in memory for each account, known by the access token that token(account) gave (the
// sign-in's part); any other token gets 401.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class Dropbox {
    static final String API_HOST = "api.dropboxapi.com";
    static final String CONTENT_HOST = "content.dropboxapi.com";

    private static final class Entry {
        String path, id, rev, modified;
        byte[] content;
    }

    private final Map<String, String> accountOfToken = new HashMap<>();
    /** Each account's files by lower-case path ("/docs/letter.pdf"). */
    private final Map<String, Map<String, Entry>> boxes = new HashMap<>();
    private int lastId;

    synchronized String token(String account) {
        String token = "sl." + UUID.randomUUID();
        accountOfToken.put(token, account);
        return token;
    }

    /** Puts a file at a path such as "/Docs/letter.pdf"; the folders above it come with it. */
    synchronized void put(String account, String path, byte[] content) {
        Entry e = new Entry();
        e.path = path.startsWith("/") ? path : "/" + path;
        e.id = "id:file" + (++lastId);
        e.rev = String.format(Locale.ROOT, "%012x", lastId);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        e.modified = iso.format(new Date());
        e.content = content;
        boxes.computeIfAbsent(account, a -> new LinkedHashMap<>()).put(e.path.toLowerCase(Locale.ROOT), e);
    }

    void handle(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, Entry> box;
        synchronized (this) {
            String account = auth != null && auth.startsWith("Bearer ") ? accountOfToken.get(auth.substring(7)) : null;
            box = account == null ? null : new LinkedHashMap<>(boxes.getOrDefault(account, Map.of()));
        }
        if (box == null) {
            error(ex, 401, "invalid_access_token/", Json.obj(".tag", "invalid_access_token"));
        } else if (API_HOST.equalsIgnoreCase(host) && "/2/files/list_folder".equals(path)) {
            String folder = String.valueOf(Json.parseObject(new String(body, StandardCharsets.UTF_8)).get("path"));
            listFolder(ex, box, folder.toLowerCase(Locale.ROOT));
        } else if (CONTENT_HOST.equalsIgnoreCase(host) && "/2/files/download".equals(path)) {
            String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
            Object file = arg == null ? null : Json.parseObject(arg).get("path");
            Entry e = file == null ? null : box.get(file.toString().toLowerCase(Locale.ROOT));
            if (e == null) {
                notFound(ex);
                return;
            }
            ex.getResponseHeaders().set("Dropbox-API-Result", Json.write(file(e)));
            BackendServer.send(ex, 200, "application/octet-stream", e.content);
        } else {
            BackendServer.send(ex, 404, "text/plain", "Unknown API function".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The files and folders directly inside a folder ("" is the root). */
    private static void listFolder(HttpExchange ex, Map<String, Entry> box, String folder) throws IOException {
        List<Object> entries = new ArrayList<>();
        Map<String, String> folders = new LinkedHashMap<>();
        boolean found = folder.isEmpty();
        for (Map.Entry<String, Entry> f : box.entrySet()) {
            if (!f.getKey().startsWith(folder + "/")) continue;
            found = true;
            int slash = f.getKey().indexOf('/', folder.length() + 1);
            if (slash < 0) {
                entries.add(file(f.getValue()));
            } else {
                folders.putIfAbsent(f.getKey().substring(0, slash), f.getValue().path.substring(0, slash));
            }
        }
        if (!found) {
            notFound(ex);
            return;
        }
        for (Map.Entry<String, String> d : folders.entrySet()) {
            String display = d.getValue();
            entries.add(Json.obj(".tag", "folder", "name", display.substring(display.lastIndexOf('/') + 1),
                    "id", "id:folder" + Math.abs(d.getKey().hashCode()), "path_lower", d.getKey(), "path_display", display));
        }
        BackendServer.send(ex, 200, "application/json", Json.write(Json.obj("entries", entries,
                "cursor", "cursor-" + UUID.randomUUID(), "has_more", false)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> file(Entry e) {
        return Json.obj(".tag", "file", "name", e.path.substring(e.path.lastIndexOf('/') + 1), "id", e.id,
                "client_modified", e.modified, "server_modified", e.modified, "rev", e.rev, "size", (long) e.content.length,
                "path_lower", e.path.toLowerCase(Locale.ROOT), "path_display", e.path);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        error(ex, 409, "path/not_found/", Json.obj(".tag", "path", "path", Json.obj(".tag", "not_found")));
    }

    private static void error(HttpExchange ex, int code, String summary, Map<String, Object> error) throws IOException {
        BackendServer.send(ex, code, "application/json",
                Json.write(Json.obj("error_summary", summary, "error", error)).getBytes(StandardCharsets.UTF_8));
    }
}
