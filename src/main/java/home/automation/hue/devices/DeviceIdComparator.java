package home.automation.hue.devices;

import home.automation.hue.behaviour.ButtonConfig;

import java.util.Comparator;

/**
 * Orders devices by getTapName() with String.compareTo, so the order is case-sensitive.
 * Non-ButtonConfig arguments throw ClassCastException.
 */
class DeviceIdComparator implements Comparator {
  final DeviceCache owner;

  DeviceIdComparator(DeviceCache value) {
    owner = value;
  }


  public int compareByName(ButtonConfig device1, ButtonConfig device2) {
    return device1.getTapName().compareTo(device2.getTapName());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByName((ButtonConfig) o1, (ButtonConfig) o2);
  }
}
