/*
 * Listens for connectivity-change broadcasts for an UploadService and wakes that service on each
 * one, after logging whether the active network is connected. createAndRegister builds, binds and
 * registers a receiver in one step, and unregister detaches it from the same service.
 */
package com.lanvilor.sdk.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionMonitorReceiver extends BroadcastReceiver {
    /**
     * Set by createAndRegister and cleared by unregister; while null, broadcasts are only logged.
     */
    private UploadService mUploadService;

    @Override
    public void onReceive(Context context, Intent intent) {
        checkNetwork(context);

        if (mUploadService != null) {
            // Notify service that connectivity changed.
            mUploadService.wakeUp();
        }
    }

    /**
     * The method that unregisters this receiver.
     */
    public void unregister() {
        // The null check makes a second call do nothing instead of unregistering twice.
        if (mUploadService != null) {
            mUploadService.unregisterReceiver(this);
            mUploadService = null;
        }
    }

    /**
     * Only logs; with no connectivity service or no active network nothing is logged.
     */
    private void checkNetwork(Context context) {
        ConnectivityManager cm  = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork != null){
                if(activeNetwork.isConnected()) {
                    Log.d("ConnMonitorReceiver", "Network is up");
                } else {
                    Log.d("ConnMonitorReceiver", "Network is down");
                }
            }
        }
    }


    public static ConnectionMonitorReceiver createAndRegister(UploadService service) {
        final ConnectionMonitorReceiver receiver = new ConnectionMonitorReceiver();
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // Bound before registering so a broadcast delivered right after registration already finds
        // the service to wake.
        receiver.mUploadService = service;
        service.registerReceiver(receiver, filter);

        return receiver;
    }

}
