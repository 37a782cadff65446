/*
 * Supplies the pages of a swipeable pager, one per behaviour type in a fixed order. Halloween and
 * Christmas pages appear only when their flags are set, and Unknown is always last. getItem builds
 * each page's fragment through its BehaviourType and keeps it by position, so getFragment can
 * return it until release clears the record. positionOf finds the page that shows an existing
 * light effect.
 */
package home.automation.hue.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import home.automation.hue.behaviour.ButtonConfig;
import home.automation.hue.behaviour.LightEffect;

import java.util.ArrayList;
import java.util.List;

public class BehaviourPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * The page order; the positions used by getItem, getPageTitle and positionOf are indexes into
	 * this list.
	 */
	private List behaviourTypes = new ArrayList();
	/**
	 * The pages made by getItem, by position, until release.
	 */
	private final SparseArray<Fragment> fragments = new SparseArray<>();

	public BehaviourPagerAdapter(FragmentManager fm, String userId, ButtonConfig buttonConfig, boolean isHalloween,
			boolean isXmas) {
		super(fm);
		
		behaviourTypes.add(BehaviourType.Hue);
		behaviourTypes.add(BehaviourType.OnOff);
		
		behaviourTypes.add(BehaviourType.Scene);
		
		behaviourTypes.add(BehaviourType.DimDown);
		behaviourTypes.add(BehaviourType.DimUp);
		behaviourTypes.add(BehaviourType.ColorLoop);
		behaviourTypes.add(BehaviourType.Blink);
		behaviourTypes.add(BehaviourType.Random);
		
		if (isHalloween == true) {
			behaviourTypes.add(BehaviourType.Halloween);
		}
		
		if (isXmas == true) {
			behaviourTypes.add(BehaviourType.Christmas);
		}

		behaviourTypes.add(BehaviourType.Unknown);

	}

	/**
	 * Returns the first page whose type matches the effect. A null effect or no match falls back
	 * to the last page, which the constructor always makes Unknown.
	 */
	public int positionOf(LightEffect behaviour) {

		if (behaviour != null)
			for (int i = 0; i < behaviourTypes.size(); i++)
				if (((BehaviourType) behaviourTypes.get(i)).matches(behaviour)) {
					return i;
				}

		// return last position if it cannot be found
		return behaviourTypes.size() - 1;
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = ((BehaviourType) this.behaviourTypes.get(index)).createFragment();
		// A later call for the same position replaces the stored fragment; getFragment returns
		// null for a position not yet built.
		fragments.put(index, fragment);
		return fragment;
	}

	public Fragment getFragment(int position) {
		return fragments.get(position);
	}

	public int getPageCount() {
		return getCount();
	}

	public void release() {
		fragments.clear();
	}

	@Override
	public int getCount() {
		return this.behaviourTypes.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ((BehaviourType) this.behaviourTypes.get(position)).name();
	}
}
