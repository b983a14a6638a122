/*
 * Broadcast receiver for connectivity changes. Once the global context is ready, it logs the type
 * of the new active network, if there is one, and then calls
 * CloudConnector.connectInitializedToCloud.
 */
package eu.ixmero.app.android.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.ixmero.app.android.support.CloudConnector;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts that arrive before startup has set the ready flag are dropped without any
        // work.
        if (!GlobalContext.ready)
            return;

        ConnectivityManager ic = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = ic.getActiveNetworkInfo();
        if (ni != null) {
            AppLog.info("Network changed to " + ni.getTypeName());
        }

        // Called even when there is no active network, so the connector runs on every change the
        // receiver is given.
        CloudConnector.connectInitializedToCloud();
    }
}
