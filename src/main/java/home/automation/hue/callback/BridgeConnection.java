package home.automation.hue.callback;

/**
 * connect takes the access and refresh tokens together as a pair.
 */
public interface BridgeConnection {

    void connect(String accessToken, String refreshToken);

    boolean isConnected();

}
