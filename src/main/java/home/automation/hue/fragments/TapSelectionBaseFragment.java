/*
 * Shows a tap device's name, background and current button image, and lets the user pick a button
 * by touching the image. onCreate reads the tap id from the arguments and looks the device up in
 * DeviceCache, and onCreateView builds the view from that device. When a touch is released, the
 * pixel at that point is read from a separate overlay image and matched against four colours. A
 * subclass turns the match into a code, which is written to the cache and shown as the new
 * drawable.
 */
package home.automation.hue.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import home.automation.hue.R;
import home.automation.hue.behaviour.ButtonConfig;
import home.automation.hue.behaviour.ChristmasEffect;
import home.automation.hue.behaviour.HalloweenBehaviour;
import home.automation.hue.callback.BridgeConnection;
import home.automation.hue.devices.ConnectionManager;
import home.automation.hue.devices.DeviceCache;

/**
 * Base for screens where the user picks a tap button by touching its image. Subclasses supply the
 * layout, the drawable for each code and the code for each hot-spot colour.
 */
public abstract class TapSelectionBaseFragment extends Fragment implements View.OnTouchListener 
{
	/**
	 * Set from the "tapID" argument in onCreate, before onCreateView uses it.
	 */
	protected String tapId;
	protected DeviceCache deviceCache = DeviceCache.getInstance();
	protected BridgeConnection bridgeConnection = ConnectionManager.getInstance();
	
	/**
	 * Device found for tapId. When it is null, the no-tap image is shown and no touch listener is
	 * registered, so onTouch never runs.
	 */
	protected ButtonConfig tap = null;

	/**
	 * Code whose drawable is the layout's own image. onCreateView leaves the image as it is for
	 * this code.
	 */
	protected abstract String getDefaultCode();

	/**
	 * Drawable id for a code, or -1 to leave the image unchanged.
	 */
	protected abstract int getTapDrawable(String code);

	protected abstract int getLayoutId();
	
	/**
	 * Code for one of the four hot-spot colours, or null when that colour has no button in this
	 * layout.
	 */
	protected abstract String getCodeForColor(int color);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        
        // With a device, the label shows its tap name. Without one, the label tells "no tap found"
        // apart from "not connected".
        if (tap != null)
        {
            TextView tvTapName = (TextView) rootView.findViewById(R.id.tap_name_text_field);
            tvTapName.setText(tap.getTapName());
        }
        else if (bridgeConnection.isConnected())
        {
            TextView tvTapName = (TextView) rootView.findViewById(R.id.tap_name_text_field);
            tvTapName.setText(getResources().getString(R.string.noTapFound));
        }
        else
        {
            TextView tvTapName = (TextView) rootView.findViewById(R.id.tap_name_text_field);
            tvTapName.setText(getResources().getString(R.string.notConnected));
        }
        
        LinearLayout linearlayout = (LinearLayout) rootView.findViewById(R.id.tapSelectionLL);
        // The background follows the type of the selected effect. On the Christmas
        // background the label text also turns red.
        if (linearlayout != null && deviceCache.getSelectedEffect() instanceof HalloweenBehaviour)
        {
            linearlayout.setBackgroundResource(R.drawable.halloween_background);
        }
        else if (linearlayout != null && deviceCache.getSelectedEffect() instanceof ChristmasEffect)
        {
            linearlayout.setBackgroundResource(R.drawable.xmas_background);            
            TextView tvTapName = (TextView) rootView.findViewById(R.id.tap_name_text_field);
            tvTapName.setTextColor(getResources().getColor(R.color.TapAppRed));
        }
        ImageView imageView = (ImageView) rootView.findViewById(R.id.tap_image);
        if (imageView != null)
        {
            // -1 means the layout's own image stays. getTapDrawable also returns -1 for an unknown
            // code, so that case is skipped too.
            int imageResourceId = -1;
            if (tap == null)
            {
                imageResourceId = R.drawable.notap;
            }
            else
            {
                // This is the only place the touch listener is registered, so touch handling
                // exists only when a device was found.
                imageView.setOnTouchListener(this);
            	// The cached code is compared with equals, so the cache is expected to hold a
            	// non-null code for this tap.
            	String currentCode = deviceCache.getDeviceCode(this.tapId);

            	// The default code keeps the layout's image.
            	if (!currentCode.equals(getDefaultCode()))
            	{
            		imageResourceId = getTapDrawable(currentCode);
            	}
            }
            if (imageResourceId != -1 && imageView != null)
            {
                imageView.setImageResource(imageResourceId);
                imageView.setTag(imageResourceId);
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	this.tapId = getArguments().getString("tapID");
    	this.tap = deviceCache.getDevice(this.tapId);
    }

    /**
     * Reads the colour at (x, y) from the drawing cache of the view with the given id. It returns
     * 0 when the fragment has no view, the image is missing or the point lies outside the bitmap.
     * Because colorsMatch ignores alpha, 0 compares as black and matches none of the four hot-spot
     * colours within a tolerance of 25.
     */
    protected int samplePixel(int id, int x, int y)
    {
        View currentView = getView();
        int pixel = 0;
        if (currentView == null)
        {
            Log.e("TapSelectionBaseFragment", "currentView not found");
            return pixel;
        }

        ImageView hotSpots = (ImageView) currentView.findViewById(id);

        if (hotSpots == null)
        {
            Log.d("TapSelectionBaseFragment", "Hot spot image not found");
        }
        else
        {
            // The drawing cache is turned on only so it can be copied into a new bitmap, and it is
            // turned off again once the copy exists.
            hotSpots.setDrawingCacheEnabled(true);

            // Get Bitmap from this ImageView
            Bitmap bitmap = Bitmap.createBitmap(hotSpots.getDrawingCache());

            if (bitmap == null)
            {
                Log.d("ImageAreasActivity", "Hot spot bitmap was not created");
            }
            else
            {
                hotSpots.setDrawingCacheEnabled(false);

                // Get the correct pixel from the bitmap
                if (x < bitmap.getWidth() && x >= 0 && y < bitmap.getHeight() && y >= 0)
                {
                    pixel = bitmap.getPixel(x, y);
                }
            }
        }
        return pixel;
    }

    /**
     * Compares red, green and blue one at a time and ignores alpha. Each channel may differ by at
     * most tolerance. Example with 25: (230,10,0) matches Color.RED (255,0,0), because both
     * differences are 25 or less, while (229,0,0) does not.
     */
    protected boolean colorsMatch(int color1, int color2, int tolerance)
    {
    	int red1 = Color.red(color1);
    	int red2 = Color.red(color2);
    	if(Math.abs(red1 - red2) > tolerance)
    		return false;
        int green1 = Color.green(color1);
        int green2 = Color.green(color2);
        if(Math.abs(green1 - green2) > tolerance)
            return false;
        int blue1 = Color.blue(color1);
        int blue2 = Color.blue(color2);
        if(Math.abs(blue1 - blue2) > tolerance)
            return false;
        
    	return true;
	}
    
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        boolean ret = false;
        int action = event.getAction();
        int iMapX = (int) event.getX();
        int iMapY = (int) event.getY();
        int imageResourceId = -1;

        
        ImageView imageView = (ImageView) getView().findViewById(R.id.tap_image);
        if (imageView == null)
            return ret;

        switch (action)
        {
        // Returning true for the down event keeps this view receiving the rest of the gesture,
        // including the up event handled below.
        case MotionEvent.ACTION_DOWN:
        {
            ret = true;
            break;
        }
        case MotionEvent.ACTION_UP:
        {
            // The touch point is measured on the tap image but looked up in the overlay image, so
            // the two images are expected to line up pixel for pixel.
            int nearestPixel = samplePixel(R.id.tap_image_overlay, iMapX, iMapY);
            final int TOLERANCE = 25;
            
            // Each pair of the four colours differs by 255 in at least one channel. With a
            // tolerance of 25, a pixel can match at most one of them, so the order of these checks
            // does not change the result.
            if (colorsMatch(Color.RED, nearestPixel, TOLERANCE))
            {
            	String val = getCodeForColor(Color.RED);
            	if (val != null)
            	{
            		// The cache is updated only when the subclass maps the colour. A null mapping
            		// changes nothing.
            		deviceCache.updateCode(tapId, val);
            		imageResourceId = getTapDrawable(val);
            	}
            }
            else if (colorsMatch(Color.BLUE, nearestPixel, TOLERANCE))
            {
            	String val = getCodeForColor(Color.BLUE);
            	if (val != null)
            	{
            		deviceCache.updateCode(tapId, val);
            		imageResourceId = getTapDrawable(val);
            	}
            }
            else if (colorsMatch(Color.YELLOW, nearestPixel, TOLERANCE))
            {
            	String val = getCodeForColor(Color.YELLOW);
            	if (val != null)
            	{
            		deviceCache.updateCode(tapId, val);
            		imageResourceId = getTapDrawable(val);
            	}
            }
            else if (colorsMatch(Color.WHITE, nearestPixel, TOLERANCE))
            {
            	String val = getCodeForColor(Color.WHITE);
            	if (val != null)
            	{
            		deviceCache.updateCode(tapId, val);
            		imageResourceId = getTapDrawable(val);
            	}
            }
            
            // Called on every release, whether a colour matched or not.
            view.performClick();
            ret = true;
            break;
        }

        // Move and cancel events are not consumed.
        default:
            ret = false;
            break;
        }
        // The > 0 check skips both the -1 left when no colour matched and the -1 that
        // getTapDrawable returns for an unknown code.
        if (ret && imageResourceId > 0)
        {
            imageView.setImageResource(imageResourceId);
            imageView.setTag(imageResourceId);
        }
        return ret;
    }

    /**
     * When the view is still reachable, the tap image's drawable is cleared so the view no longer
     * holds the image.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        View view = getView();
        if (view != null)
        {
            ImageView imageView = (ImageView) view.findViewById(R.id.tap_image);
            if (imageView != null)
                imageView.setImageDrawable(null);
        }
    }
}
