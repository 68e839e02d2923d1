/*
 * Receives the parsed JSON reply of a successful request from RequestRetrier.
 */
package com.fenrelix.maps.infa.network;

import org.json.JSONObject;

public interface ResponseCallback {
	public void onResponse(JSONObject response); 
}
