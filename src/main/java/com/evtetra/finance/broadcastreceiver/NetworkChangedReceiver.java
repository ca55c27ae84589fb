/*
 * Reacts to every broadcast it receives by asking DeviceInfo.isNetworkConnected about the current
 * connection, and shows a long no_connection toast only when that check returns false; otherwise
 * it does nothing.
 */
package com.evtetra.finance.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evtetra.finance.R;
import com.evtetra.finance.utils.DeviceInfo;

public class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = DeviceInfo.isNetworkConnected(context);
        if (!available) {
            Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
        }
    }

}
