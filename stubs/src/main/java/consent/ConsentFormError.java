package consent;

/**
 * Stand-in for the consent SDK's form error: a code and a message.
 */
public class ConsentFormError {
    private final int errorCode;
    private final String message;

    public ConsentFormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
