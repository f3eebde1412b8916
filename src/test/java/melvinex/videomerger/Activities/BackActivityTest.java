/*
 * Robolectric tests of the exit screen, each building BackActivity through its lifecycle and
 * checking its three link grids and its buttons. Links come either from a local HTTP server that
 * serves files under stubs/server at the configured link server address while Wi-Fi is faked as
 * connected, or, with no active network, from the "exit_json" preference in "config_store". The
 * shared stub holds twelve links expected as 6, 4 and 2 across gvAppList, gvAppList1 and
 * gvAppList2; with two links only the first grid fills.
 */
package melvinex.videomerger.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import melvinex.videomerger.R;
import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {
    /**
     * The offline tests read the same JSON file the stub server would send for the request path
     * app_link/melvinex_exit; the path is relative to the working directory.
     */
    private static final String STUB = "stubs/server/app_link/melvinex_exit";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets each test decide which network, if any, counts as active.
     */
    private final ShadowConnectivityManager network =
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

    /**
     * Runs both before and after every test because exitApps is static and would otherwise carry
     * links from one test into the next.
     */
    @Before
    @After
    public void clearCachedLinks() {
        AppUtils.exitApps = new ArrayList<>();
    }

    @Test
    public void onlineLinksComeFromTheServerAndATapOpensTheLink() throws Exception {
        // Wi-Fi is set both as a known network and as the active one, so the screen sees a
        // connection.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        // Serve stubs/server on the address the app is set to use
        Uri address = Uri.parse(context.getString(R.string.link_server_url));
        // Binds to the host and port of link_server_url, so that address must be local and the
        // port free; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", exchange -> {
            // The request path is joined under stubs/server, so "/app_link/x" reads
            // stubs/server/app_link/x.
            byte[] body = Files.readAllBytes(Paths.get("stubs/server", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
            GridView third = activity.findViewById(R.id.gvAppList2);
            // Loading finishes on the main looper after a background fetch, so the loop sleeps 20
            // ms and runs posted tasks until the third grid has an adapter or 10 s have passed.
            long end = System.currentTimeMillis() + 10000;
            while (third.getAdapter() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertGridsShowTheLinks(activity);
            // Taps the second cell of the third grid (position 1, id 1); that link's url must come
            // back as a VIEW intent.
            third.performItemClick(null, 1, 1);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://example.com/apps/photo-frames", view.getDataString());
        } finally {
            // stop(0) frees the port at once, and the finally block does so even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void offlineLinksComeFromTheConfigAndTheButtonsAnswer() throws Exception {
        // A null active network is what makes the screen treat itself as offline here.
        network.setActiveNetworkInfo(null);
        setConfig();
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        assertGridsShowTheLinks(activity);

        ((GridView) activity.findViewById(R.id.gvAppList)).performItemClick(null, 0, 0);
        // Offline, a tap only shows a toast and starts nothing.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back must not close the exit screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnRate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=melvinex.videomerger", rate.getDataString());

        // Yes finishes with RESULT_OK, the result that StartActivity treats as a confirmed exit.
        activity.findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(BackActivity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void fewerThanTenLinksFillTheGridsInTurn() {
        network.setActiveNetworkInfo(null);
        // commit is synchronous, so the value is stored before the activity is built and reads it.
        context.getSharedPreferences("config_store", Context.MODE_PRIVATE).edit().putString("exit_json",
                "{\"data\": [{\"name\": \"A\", \"url\": \"https://example.com/a\"},"
                        + " {\"name\": \"B\", \"url\": \"https://example.com/b\"}]}").commit();
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        int[] ids = {R.id.gvAppList, R.id.gvAppList1, R.id.gvAppList2};
        // Two links all land in the first grid, and the other two grids still get adapters, with
        // zero items.
        int[] counts = {2, 0, 0};
        for (int i = 0; i < 3; i++) {
            assertEquals(counts[i], ((GridView) activity.findViewById(ids[i])).getAdapter().getCount());
        }
    }

    @Test
    public void aConnectivityChangeReloadsTheLinks() throws Exception {
        network.setActiveNetworkInfo(null);
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        // With no network and no stored config, the first grid gets no adapter at all.
        assertNull(((GridView) activity.findViewById(R.id.gvAppList)).getAdapter());

        setConfig();
        // Sending CONNECTIVITY_ACTION and running the main looper delivers the broadcast; the
        // grids filling afterwards shows the screen reloaded its links on the change.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertGridsShowTheLinks(activity);

        // No finishes with RESULT_CANCELED, so StartActivity stays open.
        activity.findViewById(R.id.btnNo).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(BackActivity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    // The ConfigStore stand-in reads "exit_json" from these preferences
    private void setConfig() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(STUB)), "UTF-8");
        context.getSharedPreferences("config_store", Context.MODE_PRIVATE)
                .edit().putString("exit_json", json).commit();
    }

    // 12 links split 6, 4 and 2; after a layout pass each grid's cells show the links' names
    private static void assertGridsShowTheLinks(BackActivity activity) {
        // Runs pending posts and the layout pass first, so the grids have child cells to read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] ids = {R.id.gvAppList, R.id.gvAppList1, R.id.gvAppList2};
        int[] counts = {6, 4, 2};
        String[] firstNames = {"Photo Editor", "GIF Maker", "Video Compressor"};
        for (int i = 0; i < 3; i++) {
            GridView grid = activity.findViewById(ids[i]);
            assertEquals(counts[i], grid.getAdapter().getCount());
            // The cast needs each cell's root view to be the TextView holding the name.
            assertEquals(firstNames[i], ((TextView) grid.getChildAt(0)).getText().toString());
        }
    }
}
