/*
 * Broadcast receiver tied to one BackActivity: every broadcast it receives, whatever its action,
 * makes that activity reload its links.
 */
package melvinex.videomerger.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import melvinex.videomerger.Activities.BackActivity;

/**
 * Reloads the exit screen's links when the connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private BackActivity activity;

    public NetworkChangeReceiver(Context context) {
        // The context given must be a BackActivity, or this cast throws ClassCastException.
        activity = (BackActivity) context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.loadApps();
    }
}
