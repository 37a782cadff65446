/*
 * Callback with no arguments, named for a change in data.
 */
package home.automation.hue.callback;

public interface DataChangeListener {

    void onDataChanged();

}
