package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import melvinex.videomerger.R;

/**
 * Grid cells showing each linked app's name.
 */
public class FirstAppGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AppLink> links;

    public FirstAppGridAdapter(Context context, ArrayList<AppLink> links) {
        this.context = context;
        this.links = links;
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public Object getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_link, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.app_name)).setText(links.get(position).getName());
        return convertView;
    }
}
