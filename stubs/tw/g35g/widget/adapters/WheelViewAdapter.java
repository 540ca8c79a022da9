// Stand-in for the wheel picker widget's adapter interface (not served by a registry): what WheelView needs of its adapter.
package tw.g35g.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
