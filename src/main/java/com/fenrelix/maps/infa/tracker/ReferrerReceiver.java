/*
 * Saves the "referrer" string extra of an incoming broadcast under key "referrer" in the private
 * preferences file "noway", replacing any earlier value. Any exception is logged and swallowed.
 */
package com.fenrelix.maps.infa.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenrelix.maps.infa.Logger;

public class ReferrerReceiver extends BroadcastReceiver {

    
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("BR","Refferer found(context, intent)");
        try {
           
            // Null when the extra is absent; putString with null then removes the key.
            String referrer = intent.getStringExtra("referrer"); 

            Logger.log("Refferer found. referer: "+referrer);

            SharedPreferences prefs = context.getSharedPreferences("noway", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            
            prefsEditor.putString("referrer", referrer);


            
            // commit writes synchronously, so the value is stored before onReceive returns.
            prefsEditor.commit();
                       
        } catch (Exception e) {
        	
        	Logger.log("Probelm with Refferer broadcast receiver. MSG: "+e.getMessage());
            e.printStackTrace();
        }

        
    }
}
