// Part of the stand-in for the app's fax backend (see BackendServer): the request/reply envelope.
// A request is a form whose field "data" is the URL-encoded AES/CBC/PKCS5 ciphertext (Base64) of a
// JSON object; a reply's "data" is built the same way. A few calls send plain form fields instead.
package backend;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Envelope {
    private static final byte[] KEY = "faxapp-envelope-key-0123456789ab".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "faxapp-iv-012345".getBytes(StandardCharsets.US_ASCII);

    private Envelope() {
    }

    static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] raw = Base64.getMimeDecoder().decode(base64.trim());
            return new String(c.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("undecryptable data", e);
        }
    }

    /** URL-encoded ciphertext of the text, as a reply's "data" and the encrypted settings fields. */
    static String seal(String plain) {
        return URLEncoder.encode(encrypt(plain), StandardCharsets.UTF_8);
    }

    /** The request's parameters: the decrypted "data" object merged with any plain form fields. */
    static Map<String, String> readParams(byte[] body, String contentType) {
        Map<String, String> out = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return out;
        if (text.startsWith("{")) {
            flatten(Json.parseObject(text), out);
            return out;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, StandardCharsets.UTF_8);
            String v = URLDecoder.decode(eq >= 0 ? pair.substring(eq + 1) : "", StandardCharsets.UTF_8);
            if (k.equals("data")) {
                String json = open(v);
                if (json != null) {
                    flatten(Json.parseObject(json), out);
                    continue;
                }
            }
            out.put(k, v);
        }
        return out;
    }

    /** Decrypts a "data" value that is still URL-encoded once (or not at all); null if it isn't ours. */
    private static String open(String v) {
        String[] tries = v.contains("%") ? new String[]{URLDecoder.decode(v, StandardCharsets.UTF_8), v}
                : new String[]{v, v.replace(' ', '+'), URLDecoder.decode(v, StandardCharsets.UTF_8)};
        for (String t : tries) {
            try {
                String plain = decrypt(t);
                if (plain.trim().startsWith("{")) return plain;
            } catch (RuntimeException ignored) {
                // try the next reading
            }
        }
        return null;
    }

    private static void flatten(Map<String, Object> json, Map<String, String> out) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v == null ? "" : (v instanceof Map || v instanceof java.util.List) ? Json.write(v) : String.valueOf(v));
        }
    }
}
