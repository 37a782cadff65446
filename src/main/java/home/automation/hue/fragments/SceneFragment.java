/*
 * Shows one scene as a label and an icon, and toggles its state on click. The id and name come
 * from the arguments set by newInstance, and the starting state is read from DeviceCache. Every
 * toggle swaps the icon and writes the new state back to the cache, so the icon and the cached
 * state stay in step.
 */
package home.automation.hue.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import home.automation.hue.R;
import home.automation.hue.devices.DeviceCache;

public class SceneFragment extends Fragment implements View.OnClickListener
{
    private String sceneId;
    private boolean active;
    private String sceneName;

	public SceneFragment()
	{
	}

	public static SceneFragment newInstance(String id, String name)
	{
	    SceneFragment fragment = new SceneFragment();
	    Bundle args = new Bundle();
	    args.putString("id", id);
	    args.putString("name", name);
	    fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * onCreateView also calls this, so every time the view is created, the state just read from
	 * the cache is written back to it.
	 */
	private void updateIcon(ImageView image, boolean state)
	{
	    // update GUI
        int res = state ? R.drawable.scene_icon_active : R.drawable.scene_icon_inactive;
        if(res > 0)
        {
            image.setImageResource(res);
        }
        image.setEnabled(true);

        // update model
        DeviceCache.getInstance().setSceneState(this.sceneId, state);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_scene, container, false);
		
		TextView textView = (TextView) rootView.findViewById(R.id.SceneText);
		this.sceneName = getArguments().getString("name");
		textView.setText(this.sceneName);
		
		this.sceneId = getArguments().getString("id");
		this.active = DeviceCache.getInstance().isSceneActive(this.sceneId);

		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.lamp_linearLayout);
		// Without this layout, the view has no click listener and the scene cannot be toggled.
		if (layout != null)
			layout.setOnClickListener(this);

		// update UI
		ImageView imageview = (ImageView) rootView.findViewById(R.id.sceneimage);
		updateIcon(imageview, this.active);
		
		return rootView;
	}


	@Override
	public void onClick(View view)
	{
		ImageView imageview = (ImageView) getView().findViewById(R.id.sceneimage);

		// Only the local flag is flipped here. The cache is not read again, and updateIcon stores
		// the new value.
		this.active = !this.active;
		updateIcon(imageview, this.active);
	}
}
