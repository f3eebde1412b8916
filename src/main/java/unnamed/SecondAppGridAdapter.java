/*
 * Same cells as FirstAppGridAdapter; only the type differs, with no added behaviour.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class SecondAppGridAdapter extends FirstAppGridAdapter {
    public SecondAppGridAdapter(Context context, ArrayList<AppLink> links) {
        super(context, links);
    }
}
