package home.automation.hue.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.o;
import android.support.v4.app.w;

import home.automation.hue.behaviour.ButtonConfig;
import home.automation.hue.behaviour.LightEffect;

import java.util.ArrayList;
import java.util.List;

public class BehaviourPagerAdapter extends w {
	private List behaviourTypes = new ArrayList();

	/**
	 * List order is page order. Halloween and Christmas pages appear only when their flags are
	 * set.
	 */
	public BehaviourPagerAdapter(o fm, String userId, ButtonConfig buttonConfig, boolean isHalloween,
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

		// Unknown must stay last, because positionOf falls back to the last index.
		behaviourTypes.add(BehaviourType.Unknown);

	}

	/**
	 * The first matching type wins. A null or unmatched behaviour gives the Unknown page.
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
	public Fragment a(int index) {
		return ((BehaviourType) this.behaviourTypes.get(index)).createFragment();
	}

	@Override
	public int b() {
		return this.behaviourTypes.size();
	}

	@Override
	public CharSequence b(int position) {
		return ((BehaviourType) this.behaviourTypes.get(position)).name();
	}
}
