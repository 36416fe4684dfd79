// Part of the backend stand-in (see BackendServer): a small replacement for Google Drive's v2 server at
// www.googleapis.com, which can't be reached here. It answers only the calls the app makes: files.list with
// its "q" filter (evaluated over the files held), files.insert of a folder or of a file by the resumable upload
// protocol, and files.get with alt=media. Files are kept in memory for each Google account, known by the bearer
// token that googleToken(account) gave (Play services' part); a request without such a token gets 401.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Keeps each account's files in memory only, so they are gone when the process ends, and answers
 * only files.list, the insert of a folder or metadata, resumable uploads and alt=media downloads;
 * any other call gets 404. files.list here returns every match in a single response with no
 * nextPageToken, where Drive v2 pages its results.
 */
final class Drive {
    static final String HOST = "www.googleapis.com";
    private static final String FILES = "/drive/v2/files";
    private static final String UPLOAD = "/upload/drive/v2/files";
    private static final String ROOT = "root";

    static final class DriveFile {
        String id, title, mimeType;
        List<String> parents = new ArrayList<>();
        byte[] content;
    }

    /** An upload begun with its metadata, waiting for its bytes. */
    private static final class Upload {
        String account, type;
        Map<String, Object> metadata;
        byte[] received = new byte[0];
    }

    private final Map<String, String> accountOfToken = new HashMap<>();
    private final Map<String, List<DriveFile>> drives = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int lastId;

    synchronized String token(String account) {
        String token = "ya29." + UUID.randomUUID();
        accountOfToken.put(token, account);
        return token;
    }

    synchronized String put(String account, String title, String mimeType, byte[] content, List<String> parents) {
        DriveFile f = new DriveFile();
        f.id = "drive" + (++lastId);
        f.title = title;
        f.mimeType = mimeType;
        f.content = content;
        f.parents.addAll(parents == null || parents.isEmpty() ? List.of(ROOT) : parents);
        drives.computeIfAbsent(account, a -> new ArrayList<>()).add(f);
        return f.id;
    }

    synchronized List<DriveFile> files(String account) {
        return new ArrayList<>(drives.getOrDefault(account, List.of()));
    }

    void handle(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String account;
        synchronized (this) {
            account = auth != null && auth.startsWith("Bearer ") ? accountOfToken.get(auth.substring(7)) : null;
        }
        if (account == null) {
            error(ex, 401, "Invalid Credentials");
            return;
        }
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();   // the client compresses what it sends
        }
        if ("GET".equals(method) && FILES.equals(path)) {
            List<Object> items = new ArrayList<>();
            try {
                Query q = new Query(query.getOrDefault("q", ""));
                for (DriveFile f : files(account)) if (q.matches(f)) items.add(json(f));
            } catch (IllegalArgumentException e) {
                error(ex, 400, "Invalid query: " + e.getMessage());
                return;
            }
            reply(ex, 200, Json.obj("kind", "drive#fileList", "items", items));
        } else if ("POST".equals(method) && FILES.equals(path)) {
            Map<String, Object> meta = Json.parseObject(new String(body, StandardCharsets.UTF_8));
            reply(ex, 200, json(find(account, insert(account, meta, null, null))));
        } else if ("GET".equals(method) && path.startsWith(FILES + "/") && "media".equals(query.get("alt"))) {
            DriveFile f = find(account, path.substring(FILES.length() + 1));
            if (f == null || f.content == null) {
                error(ex, 404, "File not found");
                return;
            }
            download(ex, f.content);
        } else if ("POST".equals(method) && UPLOAD.equals(path) && "resumable".equals(query.get("uploadType"))) {
            Upload u = new Upload();
            u.account = account;
            u.type = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
            u.metadata = body.length == 0 ? new LinkedHashMap<>() : Json.parseObject(new String(body, StandardCharsets.UTF_8));
            String id = UUID.randomUUID().toString();
            synchronized (this) {
                uploads.put(id, u);
            }
            ex.getResponseHeaders().set("Location", "https://" + HOST + UPLOAD + "?uploadType=resumable&upload_id=" + id);
            BackendServer.send(ex, 200, "application/json", new byte[0]);
        } else if ("PUT".equals(method) && UPLOAD.equals(path) && query.containsKey("upload_id")) {
            upload(ex, account, query.get("upload_id"), body);
        } else {
            error(ex, 404, "Not Found");
        }
    }

    /** A chunk of a resumable upload ("Content-Range: bytes FIRST-LAST/TOTAL"); the last one makes the file. */
    private void upload(HttpExchange ex, String account, String id, byte[] body) throws IOException {
        Upload u;
        synchronized (this) {
            u = uploads.get(id);
        }
        if (u == null || !u.account.equals(account)) {
            error(ex, 404, "No such upload");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = body.length;
        if (range != null && range.startsWith("bytes ")) {
            String size = range.substring(range.indexOf('/') + 1);
            total = "*".equals(size) ? -1 : Long.parseLong(size);
        }
        // The FIRST-LAST part of Content-Range is never read: each chunk is appended after the
        // bytes already held, so a chunk sent twice is stored twice, unlike Drive, which places a
        // chunk by its range.
        byte[] all = Arrays.copyOf(u.received, u.received.length + body.length);
        System.arraycopy(body, 0, all, u.received.length, body.length);
        u.received = all;
        if (total < 0 || all.length < total) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (all.length - 1));
            BackendServer.send(ex, 308, "text/plain", null);
            return;
        }
        synchronized (this) {
            uploads.remove(id);
        }
        reply(ex, 200, json(find(account, insert(account, u.metadata, u.type, all))));
    }

    @SuppressWarnings("unchecked")
    private String insert(String account, Map<String, Object> meta, String uploadType, byte[] content) {
        List<String> parents = new ArrayList<>();
        Object given = meta.get("parents");
        if (given instanceof List) {
            for (Object p : (List<Object>) given) parents.add(String.valueOf(((Map<String, Object>) p).get("id")));
        }
        String type = (String) meta.get("mimeType");
        if (type == null) type = uploadType != null ? uploadType : "application/octet-stream";
        Object title = meta.get("title");
        return put(account, title == null ? "Untitled" : title.toString(), type, content, parents);
    }

    private synchronized DriveFile find(String account, String id) {
        for (DriveFile f : drives.getOrDefault(account, List.of())) if (f.id.equals(id)) return f;
        return null;
    }

    /** The bytes, or the part a "Range: bytes=FIRST-LAST" header asks for. */
    private static void download(HttpExchange ex, byte[] content) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || content.length == 0) {
            BackendServer.send(ex, 200, "application/octet-stream", content);
            return;
        }
        String[] r = range.substring(6).split("-", -1);
        int first = Integer.parseInt(r[0]);
        int last = r[1].isEmpty() ? content.length - 1 : (int) Math.min(Long.parseLong(r[1]), content.length - 1);
        ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
        BackendServer.send(ex, 206, "application/octet-stream", Arrays.copyOfRange(content, first, last + 1));
    }

    private static Map<String, Object> json(DriveFile f) {
        List<Object> parents = new ArrayList<>();
        for (String p : f.parents) parents.add(Json.obj("kind", "drive#parentReference", "id", p, "isRoot", ROOT.equals(p)));
        Map<String, Object> m = Json.obj("kind", "drive#file", "id", f.id, "title", f.title, "mimeType", f.mimeType,
                "parents", parents, "labels", Json.obj("trashed", false));
        if (f.content != null) m.put("fileSize", String.valueOf(f.content.length));
        return m;
    }

    private static void reply(HttpExchange ex, int code, Map<String, Object> json) throws IOException {
        BackendServer.send(ex, code, "application/json; charset=UTF-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        reply(ex, code, Json.obj("error", Json.obj("errors", Json.arr(Json.obj("domain", "global", "message", message)),
                "code", code, "message", message)));
    }

    /**
     * Drive's query language, as far as the app uses it: terms "FIELD = VALUE", "FIELD contains VALUE" and
     * "VALUE in parents" over title, mimeType and trashed, joined by and, or and parentheses (and binds tighter than
     * or). Values are 'quoted' (with \' and \\) or true/false.
     */
    static final class Query {
        private final List<String> tokens = new ArrayList<>();
        private int at;
        private final Node root;

        private interface Node {
            boolean test(DriveFile f);
        }

        Query(String q) {
            for (int i = 0; i < q.length(); ) {
                char c = q.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder b = new StringBuilder("'");
                    for (i++; i < q.length() && q.charAt(i) != '\''; i++) b.append(q.charAt(i) == '\\' ? q.charAt(++i) : q.charAt(i));
                    if (i++ >= q.length()) throw new IllegalArgumentException("unterminated string");
                    tokens.add(b.toString());
                } else if (c == '(' || c == ')' || c == '=') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else {
                    int start = i;
                    while (i < q.length() && (Character.isLetterOrDigit(q.charAt(i)) || q.charAt(i) == '_')) i++;
                    if (i == start) throw new IllegalArgumentException("unexpected " + c);
                    tokens.add(q.substring(start, i));
                }
            }
            root = tokens.isEmpty() ? f -> true : or();
            if (at != tokens.size()) throw new IllegalArgumentException("unexpected " + tokens.get(at));
        }

        boolean matches(DriveFile f) {
            return root.test(f);
        }

        private boolean keyword(String word) {
            if (at < tokens.size() && tokens.get(at).equalsIgnoreCase(word)) {
                at++;
                return true;
            }
            return false;
        }

        private String next() {
            if (at >= tokens.size()) throw new IllegalArgumentException("incomplete query");
            return tokens.get(at++);
        }

        private Node or() {
            Node left = and();
            while (keyword("or")) {
                Node a = left, b = and();
                left = f -> a.test(f) || b.test(f);
            }
            return left;
        }

        private Node and() {
            Node left = unary();
            while (keyword("and")) {
                Node a = left, b = unary();
                left = f -> a.test(f) && b.test(f);
            }
            return left;
        }

        private Node unary() {
            if (keyword("(")) {
                Node n = or();
                if (!keyword(")")) throw new IllegalArgumentException("missing )");
                return n;
            }
            String first = next();
            if (first.startsWith("'")) {
                String value = first.substring(1);
                if (!keyword("in") || !keyword("parents")) throw new IllegalArgumentException("expected in parents");
                return f -> f.parents.contains(value);
            }
            String field = first;
            String op = next().toLowerCase(Locale.ROOT);
            String raw = next();
            if (!op.equals("=") && !op.equals("contains")) throw new IllegalArgumentException("operator " + op);
            if (field.equals("trashed")) {
                if (!raw.equals("true") && !raw.equals("false") || op.equals("contains")) throw new IllegalArgumentException("trashed " + op + " " + raw);
                boolean match = raw.equals("false");   // the stand-in trashes nothing
                return f -> match;
            }
            if (!field.equals("title") && !field.equals("mimeType")) throw new IllegalArgumentException("field " + field);
            if (!raw.startsWith("'")) throw new IllegalArgumentException("expected a string after " + field);
            String value = raw.substring(1);
            return f -> {
                String v = field.equals("title") ? f.title : f.mimeType;
                return op.equals("=") ? v.equals(value) : v.contains(value);
            };
        }
    }
}
