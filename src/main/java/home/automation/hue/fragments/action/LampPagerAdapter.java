/*
 * Pager adapter with one LampFragment for each light in the shared cache, sized so that a few
 * lights fill the screen.
 */
package home.automation.hue.fragments.action;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import home.automation.hue.fragments.LampFragment;

class LampPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    final BaseLightSelectionFragment fragment;

    public LampPagerAdapter(BaseLightSelectionFragment baseLightSelectionFragment, FragmentManager fm) {
        super(fm);
        fragment = baseLightSelectionFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so the pages
        // follow the current light list.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return LampFragment.newInstance(fragment.manager.getLights().get(position));
    }

    @Override
    public int getCount() {
        return fragment.manager.getLights().size();
    }

    @Override
    public float getPageWidth(int position) {
        // One to four lights split the width evenly, so 3 lights get 1/3 each. Zero lights, or
        // more than four, use 0.23, which shows a little over four pages at once.
        if (fragment.manager.getLights().size() == 0 || fragment.manager.getLights().size() > 4) {
            return 0.23f;
        } else {
            return 1f / fragment.manager.getLights().size();
        }
    }
}
