package chaos.sdk.android.interfaces;

import java.io.IOException;

/**
 * One login provider, as Chaos drives it for the game.
 */
public interface ICommonAPI {
    void login(ICallback callback);

    /**
     * msg is the purchase request as JSON, and the reply arrives through callback.
     */
    void pay(String msg, ICallback callback) throws IOException;

    void logout();
}
