/*
 * Replays stored requests through RequestRetrier when an alarm broadcast arrives and NetworkUtils
 * reports a network, and otherwise only logs.
 */
package com.fenrelix.maps.infa.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenrelix.maps.infa.Logger;
import com.fenrelix.maps.infa.util.NetworkUtils;

public class NtwrkAlarm extends BroadcastReceiver {

	

	@Override
	public void onReceive(Context context, Intent intent) {
    	Logger.log("Alarm On!");

    	// With no network the stored rows stay untouched until a later broadcast.
    	if (NetworkUtils.isNetworkAvailable(context))
    		new RequestRetrier().retryStoredRequests(context);
    	else
    		Logger.log("Network not available. Do not do anything");
	}

}
