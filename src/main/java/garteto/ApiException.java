package garteto;

/** A failed backend call: the message shown to the user, and a code (may be empty). */
public final class ApiException extends Exception {

    public final String code;

    public ApiException(String message, String code) {
        super(message);
        this.code = code;
    }
}
