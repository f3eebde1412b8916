/*
 * Shows an exit screen that asks the user to confirm leaving, offers a rate link, and lists
 * promoted app links in three grids. Links come from a network request whose answer arrives in
 * onExitAppsLoaded, from the cached AppUtils.exitApps list, or, when offline, from the "exit_json"
 * remote config value. All three routes end in populateAppGrids, which splits one list across the
 * grids' backing lists. Tapping an item opens its URL only while a network is up. The back key
 * does nothing here, and a connectivity receiver is registered only between onResume and onPause.
 */
package melvinex.videomerger.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfigStore;
import unnamed.AppUtils;
import unnamed.AppLink;
import unnamed.AppLinkHelper;
import unnamed.FirstAppGridAdapter;
import unnamed.SecondAppGridAdapter;
import unnamed.ThirdAppGridAdapter;

import melvinex.videomerger.R;
import melvinex.videomerger.helper.ExpandableGridView;
import melvinex.videomerger.helper.NetworkChangeReceiver;

public class BackActivity extends Activity implements AppLinkHelper.Listener {

    /**
     * Each grid is paired with the list of the same order below, and a click's position is looked
     * up in that list, so a grid must only show an adapter built on its own list.
     */
    ExpandableGridView firstAppGrid, secondAppGrid, thirdAppGrid;
    ArrayList<AppLink> firstAppList;
    ArrayList<AppLink> secondAppList;
    ArrayList<AppLink> thirdAppList;
    /**
     * Used both to request links, with results returned through this activity's Listener
     * callbacks, and to parse the config JSON into links.
     */
    AppLinkHelper appLinkHelper;
    private TextView yesButton, noButton, rateButton;
    private ConfigStore remoteConfig;
    /**
     * A new receiver is created in every onResume and unregistered in onPause, so at most one
     * registration exists while the screen is visible.
     */
    BroadcastReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        // The helper and the config store must exist before loadApps, which may use either of
        // them.
        appLinkHelper = new AppLinkHelper();
        remoteConfig = ConfigStore.getInstance(this);
        // initViews must run before loadApps, because populateAppGrids clears and fills the lists
        // and grids that initViews creates; in the reverse order those fields would still be null.
        initViews();
        loadApps();
        firstAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The network is checked at tap time, not at load time, so grids filled from the
                // cache or the config still refuse to open links while offline.
                if (isNetworkAvailable()) {
                    // The position indexes firstAppList, the same list the grid's adapter was
                    // built on, so the URL matches the tapped item.
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(firstAppList.get(position).getUrl()));
                    // When no app can handle the URL, startActivity throws
                    // ActivityNotFoundException; it is caught and reported with a toast instead of
                    // ending the activity.
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BackActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same flow as the first grid, reading secondAppList.
        secondAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isNetworkAvailable()) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(secondAppList.get(position).getUrl()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BackActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same flow again, reading thirdAppList.
        thirdAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isNetworkAvailable()) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(thirdAppList.get(position).getUrl()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(BackActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initViews() {
        noButton = (TextView) findViewById(R.id.btnNo);
        yesButton = (TextView) findViewById(R.id.btnYes);
        rateButton = (TextView) findViewById(R.id.btnRate);
        firstAppGrid = (ExpandableGridView) findViewById(R.id.gvAppList);
        firstAppGrid.setExpanded(true);
        secondAppGrid = (ExpandableGridView) findViewById(R.id.gvAppList1);
        secondAppGrid.setExpanded(true);
        thirdAppGrid = (ExpandableGridView) findViewById(R.id.gvAppList2);
        thirdAppGrid.setExpanded(true);
        // The lists are created once and then only cleared and refilled, so the click handlers and
        // adapters keep reading the same objects.
        firstAppList = new ArrayList<>();
        secondAppList = new ArrayList<>();
        thirdAppList = new ArrayList<>();

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store page is built from this app's own package name, so the link points at
                // the installed app's listing.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK together with CLEAR_TASK starts the store page in a fresh task of its
                // own rather than on top of this screen.
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK tells the caller that the user confirmed leaving. It is set before
                // finish so that it is delivered.
                BackActivity.this.setResult(RESULT_OK);
                BackActivity.this.finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult hands the caller the default RESULT_CANCELED, so the
                // caller can stay open.
                finish();
            }
        });
    }

    // first 6 apps go to the first grid, the next 4 to the second, the rest to the third
    private void populateAppGrids(ArrayList<AppLink> original) {
        // Clearing first makes repeated calls, such as the cached list followed by the fresh
        // network result, replace the grids' contents instead of appending to them.
        firstAppList.clear();
        secondAppList.clear();
        thirdAppList.clear();
        // A shorter list fills the grids in turn and leaves the rest empty. For example, 14 apps
        // split as 6, 4 and 4, exactly 10 leaves the third grid empty, and 3 fill only the first.
        for (int i = 0; i < 6 && i < original.size(); i++) {
            firstAppList.add(original.get(i));
            Log.d("size", "setRecyclerView: " + firstAppList.size());
        }
        final FirstAppGridAdapter firstAdapter = new FirstAppGridAdapter(this, firstAppList);
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so this
        // method works whichever thread the helper's callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firstAppGrid.setAdapter(firstAdapter);
            }
        });
        for (int i = 6; i < 10 && i < original.size(); i++) {
            secondAppList.add(original.get(i));
            Log.d("size", "setRecyclerView: " + secondAppList.size());
        }
        final SecondAppGridAdapter secondAdapter = new SecondAppGridAdapter(this, secondAppList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                secondAppGrid.setAdapter(secondAdapter);
            }
        });
        for (int i = 10; i < original.size(); i++) {
            thirdAppList.add(original.get(i));
            Log.d("size", "setRecyclerView: " + thirdAppList.size());
        }
        final ThirdAppGridAdapter thirdAdapter = new ThirdAppGridAdapter(this, thirdAppList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thirdAppGrid.setAdapter(thirdAdapter);
            }
        });
    }

    private void requestExitApps() {
        // The answer comes back through onExitAppsLoaded; the string argument selects the exit
        // list.
        appLinkHelper.loadAppLinks(this, "/app_link/melvinex_exit");
    }

    @Override
    public void onBackPressed() {
        //nothing should happen
    }

    /**
     * When online, a fresh exit-link request always starts, and any cached AppUtils.exitApps are
     * shown at once while it runs. When nothing is cached, a second request is started. When
     * offline, links come from the remote config instead.
     */
    public void loadApps() {
        if (isNetworkAvailable()) {
            requestExitApps();
            if (AppUtils.exitApps.size() > 0) {
                populateAppGrids(AppUtils.exitApps);
            } else {
                requestExitApps();
            }
        } else {
            loadAppsFromConfig();
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppLink> result) {

    }

    @Override
    public void onExitAppsLoaded(ArrayList<AppLink> result) {
        // A null or empty result is ignored, keeping whatever the grids already show. A good
        // result is cached in AppUtils.exitApps so later visits can fill the grids before the
        // request returns.
        if (result != null && result.size() > 0) {
            AppUtils.exitApps = result;
            populateAppGrids(result);
        }
    }

    /**
     * Returns true only when an active network exists and the wifi or mobile network reports
     * connected or connecting. An active network of any other type, such as ethernet, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean networkStatus = false;
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            // getNetworkInfo returns null for a network type the device does not support, hence
            // the null checks before each call.
            NetworkInfo nwifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo nmobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((nmobile != null && nmobile.isConnectedOrConnecting())
                    || (nwifi != null && nwifi.isConnectedOrConnecting())) {
                networkStatus = true;
            }
        }
        return networkStatus;
    }

    private void loadAppsFromConfig() {
        // The value must be a JSON object whose "data" array holds the entries parseAppLinks
        // reads, for example {"data":[...]}. An empty string or an empty array leaves the grids as
        // they are. Malformed JSON or a missing "data" key throws JSONException, which is printed
        // and otherwise ignored.
        final String configString = remoteConfig.getString("exit_json");
        if (!TextUtils.isEmpty(configString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(configString);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ArrayList<AppLink> linkList = appLinkHelper.parseAppLinks(jsonArray);
                    populateAppGrids(linkList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the receiver listens only while the screen is
        // in the foreground, and each registration has a matching unregistration.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }
}
