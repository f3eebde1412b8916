/*
 * Fetches a JSON document from the link server on a new background thread, turns its "data" array
 * into AppLink objects and posts the list back to the main thread. The calling context must
 * implement Listener; this code reports only through onExitAppsLoaded, whatever the path.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import melvinex.videomerger.R;

/**
 * Loads the linked apps from the link server, whose address is the string link_server_url.
 */
public class AppLinkHelper {

    public interface Listener {
        void onAppsLoaded(ArrayList<AppLink> result);

        void onExitAppsLoaded(ArrayList<AppLink> result);
    }

    /**
     * Fetches link_server_url + path off the main thread and hands the "data" array's links to the
     * context, a Listener, on the main thread. Failures are only logged.
     */
    public void loadAppLinks(final Context context, final String path) {
        // The path is appended with no separator added, so either the configured address or the
        // path must supply the slash.
        final String address = context.getString(R.string.link_server_url) + path;
        // Bound to the main looper so the posted result runs on the UI thread, not on the worker
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(address).openStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads in 4 KB chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    final ArrayList<AppLink> links = parseAppLinks(
                            new JSONObject(body.toString("UTF-8")).getJSONArray("data"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((Listener) context).onExitAppsLoaded(links);
                        }
                    });
                } catch (IOException | JSONException e) {
                    Log.e("AppLinkHelper", "loading " + address + " failed", e);
                }
            }
        }).start();
    }

    /**
     * Keeps the array's order; an empty array gives an empty list. An item without a string "name"
     * or "url" throws, and the whole parse fails.
     */
    public ArrayList<AppLink> parseAppLinks(JSONArray array) throws JSONException {
        ArrayList<AppLink> links = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            links.add(new AppLink(item.getString("name"), item.getString("url")));
        }
        return links;
    }
}
