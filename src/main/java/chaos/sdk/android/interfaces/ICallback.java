package chaos.sdk.android.interfaces;

/**
 * Receives a provider's reply to the game, as a string.
 */
public interface ICallback {
    /**
     * Every reply is a JSON string: either the result object, or statusCode and message.
     */
    void call(String str);
}
