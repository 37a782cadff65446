package home.automation.hue.callback;

/**
 * Keeps a connection separate from its loss, so observers can react differently.
 */
public interface DeviceObserver {

    void onConnected();
    void onConnectionLost();

}
