package home.automation.hue.callback;

/**
 * Keeps a data change separate from a full reset, so observers can react differently.
 */
public interface DeviceObserver {

    void onDataChanged();
    void onDataReset();

}
