/*
 * A ViewPager with no added behaviour. Its two constructors let it be created in code or inflated
 * from a layout.
 */
package home.automation.hue.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The behaviour pager of the main screen.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
