package home.automation.hue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import home.automation.hue.behaviour.ButtonConfig;
import home.automation.hue.behaviour.ButtonSwitchBehaviour;
import home.automation.hue.behaviour.DefaultButtonConfig;
import home.automation.hue.fragments.DefaultTapSelectionFragment;
import home.automation.hue.fragments.DualSwitchFragment;
import home.automation.hue.fragments.TapSelectionBaseFragment;

/**
 * Pager adapter showing one fragment per cached device, or a single empty page when there are none.
 */
class DevicePagerAdapter extends FragmentStatePagerAdapter {
  final MainActivity activity;

  public DevicePagerAdapter(MainActivity mainActivity, android.support.v4.app.FragmentManager fragmentManager) {
    super(fragmentManager);
    activity = mainActivity;
  }

  /**
   * Picks the page for a position. ButtonSwitchBehaviour is tested first, so a device that is also
   * a DefaultButtonConfig gets the tap selection page. A device of neither type gets a tap
   * selection page with no behaviour.
   */
  @Override
  public Fragment getItem(int position) {
    TapSelectionBaseFragment locFragment;

    if (activity.tapStore.getDevices().size() > 0) {
      ButtonConfig locdevice = activity.tapStore.getDevices().get(position);
      if (locdevice instanceof ButtonSwitchBehaviour) {
        locFragment = DefaultTapSelectionFragment.newInstance((ButtonSwitchBehaviour) activity.tapStore.getDevices().get(position));
      } else {
        if (locdevice instanceof DefaultButtonConfig) {
          locFragment = DualSwitchFragment.newInstance((DefaultButtonConfig) activity.tapStore.getDevices().get(position));
        } else {
          locFragment = DefaultTapSelectionFragment.newInstance(null);
        }
      }
    } else {
      // With no devices, the single page from getCount() is a tap selection page with null behaviour.
      locFragment = DefaultTapSelectionFragment.newInstance(null);
    }
    return locFragment;
  }

  /**
   * Never returns 0: an empty device list still yields one page, which getItem() fills with the
   * placeholder.
   */
  @Override
  public int getCount() {
    int res;
    if (activity.tapStore.getDevices().size() > 0) {
      res = activity.tapStore.getDevices().size();
    } else {
      res = 1;
    }
    return res;
  }


}
