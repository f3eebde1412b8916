/*
 * ArrayAdapter over AppLink objects that fills one cell per link with the link's name; the super
 * call passes resource 0 because getView inflates its own cell layout.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import melvinex.videomerger.R;

/**
 * Grid cells showing each linked app's name.
 */
public class FirstAppGridAdapter extends ArrayAdapter<AppLink> {

    public FirstAppGridAdapter(Context context, ArrayList<AppLink> links) {
        super(context, 0, links);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is offered and inflates only when none is.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_app_link, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.app_name)).setText(getItem(position).getName());
        return convertView;
    }
}
