package home.automation.hue.devices;

import com.philips.lighting.model.PHLight;

import java.util.Comparator;

/**
 * Orders PHLight objects by getName() using case-sensitive String.compareTo; arguments of any
 * other type throw ClassCastException.
 */
class LightNameComparator implements Comparator {
  final DeviceCache owner;

  LightNameComparator(DeviceCache value) {
    owner = value;
  }


  public int compareByName(PHLight light1, PHLight light2) {
    return light1.getName().compareTo(light2.getName());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByName((PHLight) o1, (PHLight) o2);
  }


}
