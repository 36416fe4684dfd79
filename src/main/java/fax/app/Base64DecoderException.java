package fax.app;

/** Thrown by {@link Base64#decode} for input that is not Base64. */
public class Base64DecoderException extends Exception {

    /**
     * Carries only a message. The underlying exception is not chained as the cause.
     */
    public Base64DecoderException(String message) {
        super(message);
    }
}
