package fax.app;

/** Decodes the Base64 fax images and documents the server sends. */
public class Base64 {

    public static byte[] decode(byte[] source) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Bad input becomes a checked exception, so every caller must handle it.
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
