/*
 * Replays stored requests once each time the device becomes connected. A static flag, shared by
 * every instance of this receiver in the process, blocks repeat retries until a no-connectivity
 * broadcast resets it.
 */
package com.fenrelix.maps.infa.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenrelix.maps.infa.Logger;

public class NtwrkStateReceiver extends BroadcastReceiver {

	/**
	 * Starts true, so the first CONNECTED broadcast after process start triggers a retry.
	 */
	private static boolean connectNotifyPending = true;
	
	public void onReceive(Context context, Intent intent) {
		Logger.log("Network connectivity change");
		if(intent.getExtras() != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if(ni != null && ni.getState()==NetworkInfo.State.CONNECTED) {
				// Later CONNECTED broadcasts skip the retry while the flag is false, until a
				// no-connectivity broadcast sets it again.
				if(connectNotifyPending) {
					Logger.log("Network "+ni.getTypeName()+" connected");
					connectNotifyPending = false;
					new RequestRetrier().retryStoredRequests(context);
				}
			}
			
			else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,Boolean.FALSE)) {
				connectNotifyPending = true;

				Logger.log("There's no network connectivity");
			}
			
		}
	}

}
