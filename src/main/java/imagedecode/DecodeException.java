package imagedecode;

import decoder.DecoderException;

/**
 * Thrown when {@link BitmapDecoder} fails to decode image data.
 */
public final class DecodeException extends DecoderException {

    /**
     * Creates an instance.
     *
     * @param message The detail message for this exception.
     */
    public DecodeException(String message) {
        super(message);
    }

    /**
     * Creates an instance.
     *
     * @param message The detail message for this exception.
     * @param cause   The cause of this exception.
     */
    public DecodeException(String message, Throwable cause) {
        // BitmapDecoder uses this form for decoding failures and for unexpected errors from
        // createUnexpectedDecodeException().
        super(message, cause);
    }

    /**
     * Creates an instance.
     *
     * @param cause The cause of this exception.
     */
    public DecodeException(Throwable cause) {
        // BitmapDecoder uses this form for IOExceptions, leaving the detail to the cause.
        super(cause);
    }
}
