package home.automation.hue.callback;

/**
 * connect takes the bridge address and username together as a pair.
 */
public interface BridgeConnection {

    void connect(String ipAddress, String username);

    boolean isConnected();

}
