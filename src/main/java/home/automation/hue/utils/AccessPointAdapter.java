/*
 * Shows found bridges in a plain one-line list, one address per row, and replaces the whole
 * contents on each update.
 */
package home.automation.hue.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per found bridge, showing its address. The adapter keeps its own copy of the list.
 */
public class AccessPointAdapter extends ArrayAdapter<PHAccessPoint> {

    public AccessPointAdapter(Context context, List<PHAccessPoint> accessPoints) {
        // ArrayAdapter's clear and addAll change the list it was given. Passing the caller's list
        // directly would let updates alter it, or fail on a fixed-size list.
        super(context, android.R.layout.simple_list_item_1, new ArrayList<PHAccessPoint>(accessPoints));
    }

    public void updateAccessPoints(List<PHAccessPoint> accessPoints) {
        // clear and addAll each notify registered data set observers, so a list view redraws after
        // every update.
        clear();
        addAll(accessPoints);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 is a single TextView, so the cast holds. Its default toString text is
        // replaced by the address.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getIpAddress());
        return row;
    }
}
