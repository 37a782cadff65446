/*
 * Callback with no arguments, named for a change in devices.
 */
package home.automation.hue.callback;

public interface ChangeListener {

    void onDevicesChanged();

}
