/*
 * Shows one lamp as a tile with its name and a picture picked from its model number, lit or unlit.
 * newInstance stores the light's id, name and model in the fragment arguments. onCreateView reads
 * them back, takes the on state from the DeviceCache singleton and draws the tile. Each click on
 * the tile flips the state, redraws the tile and writes the new state back to the cache. This
 * class sends no command to the light itself.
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
import home.automation.hue.behaviour.LightBinding;
import home.automation.hue.devices.DeviceCache;

public class LampFragment extends Fragment implements View.OnClickListener {

    /**
     * The fragment argument holding the lamp name.
     */
    private static final String ARG_SECTION_NAME = "name";
    /**
     * The fragment argument holding the lamp id.
     */
    private static final String ARG_SECTION_ID = "id";
    /**
     * The fragment argument holding the lamp model number.
     */
    private static final String ARG_SECTION_MODELID = "model";
    /**
     * These three are filled from the arguments in onCreateView, and updateLampImage reads modelId
     * and lampId, so it must not run before that.
     */
    private String lampName;
    private String lampId;
    private String modelId;
    /**
     * Local copy of the cached on state, flipped on each click.
     */
    private boolean on;

    public LampFragment() {
    }

    /**
     * binding.getLight() must be non-null, since its name and model number are read here.
     */
    public static LampFragment newInstance(LightBinding binding) {
        LampFragment fragment = new LampFragment();
        Bundle args = new Bundle();

        args.putString(ARG_SECTION_ID, binding.getLightId());
        args.putString(ARG_SECTION_NAME, binding.getLight().getName());
        args.putString(ARG_SECTION_MODELID, binding.getLight().getModelNumber());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the active or inactive drawable for the lamp's kind, then records isLampOn in the
     * cache, which keeps the cache in step with the picture. Prefixes are tested from top to
     * bottom and the first match wins. An unlisted model gets the generic lamp picture; for
     * example "LCT001" matches no prefix and shows lamp_active4 when on.
     */
    private void updateLampImage(ImageView lampImg, boolean isLampOn) {
        int imgResource = 0;
        if (modelId.startsWith("LST"))            // LightStrips
            imgResource = isLampOn ? R.drawable.lightstrips_active : R.drawable.lightstrips_inactive;
        else if (modelId.startsWith("LLC006") || modelId.startsWith("LLC010"))  // Iris
            imgResource = isLampOn ? R.drawable.livingcolors_iris_active : R.drawable.livingcolors_iris_inactive;
        else if (modelId.startsWith("LLC007"))  // Aura
            imgResource = isLampOn ? R.drawable.livingcolors_aura_active : R.drawable.livingcolors_aura_inactive;
        else if (modelId.startsWith("LLC011") || modelId.startsWith("LLC012"))  // Bloom
            imgResource = isLampOn ? R.drawable.livingcolors_bloom_active : R.drawable.livingcolors_bloom_inactive;
        else if (modelId.startsWith("LLC014"))  // Aura
            imgResource = isLampOn ? R.drawable.livingcolors_aura_active : R.drawable.livingcolors_aura_inactive;
        else if (modelId.startsWith("LLC013"))
            imgResource = isLampOn ? R.drawable.livingcolors_bloom_mickey_active : R.drawable.livingcolors_bloom_mickey_inactive;
        else if (modelId.startsWith("LCT003"))     // GU10
            imgResource = isLampOn ? R.drawable.gu10_active : R.drawable.gu10_inactive;
        else if (modelId.startsWith("LCT002"))     // BR30
            imgResource = isLampOn ? R.drawable.br30_active : R.drawable.br30_inactive;
        else if (modelId.startsWith("LWB004"))     // Lux
            imgResource = isLampOn ? R.drawable.lux_active : R.drawable.lux_inactive;
        else if (modelId.startsWith("LWB001") || modelId.startsWith("LWB002") || modelId.startsWith("LWB003") ) // Livingwhite
            imgResource = isLampOn ? R.drawable.living_white_active : R.drawable.living_white_inactive;
        else // default
            imgResource = isLampOn ? R.drawable.lamp_active4 : R.drawable.lamp_inactive4;

        if (imgResource > 0)
            lampImg.setImageResource(imgResource);

        // The image is enabled again on every redraw, whatever its state was before.
        lampImg.setEnabled(true);
        DeviceCache.getInstance().setLightState(lampId, isLampOn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_lamp, container, false);
        TextView nameTxt = (TextView) rootView.findViewById(R.id.lampText);
        lampName = getArguments().getString(ARG_SECTION_NAME);
        lampId = getArguments().getString(ARG_SECTION_ID);
        modelId = getArguments().getString(ARG_SECTION_MODELID);

        // The tile starts from the cache, so a newly built view shows the last state recorded for
        // this lamp id.
        on = DeviceCache.getInstance().isLightOn(lampId);

        nameTxt.setText(lampName);

        LinearLayout lampLayout = (LinearLayout) rootView.findViewById(R.id.lamp_linearLayout);
        if (lampLayout != null) {
            // Clicks register on the whole layout when the layout has one; without it the tile
            // cannot be toggled.
            lampLayout.setOnClickListener(this);
        }

        ImageView lampImg = (ImageView) rootView.findViewById(R.id.lampimage);
        updateLampImage(lampImg, on);
        return rootView;
    }


    @Override
    public void onClick(View v) {
        // The image is looked up again from the root view built in onCreateView instead of being
        // kept in a field.
        ImageView lampImg = (ImageView) getView().findViewById(R.id.lampimage);
        on = !on;
        updateLampImage(lampImg, on);

    }

}
