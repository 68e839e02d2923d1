/*
 * Sends JSON POST requests on the shared Volley queue and keeps persistent ones in RequestStore
 * when they cannot be sent or come back with an error. retryStoredRequests reads every row,
 * deletes it and passes it to sendRequest, which inserts it again only on failure. Each stored
 * failure therefore gets a new row and a new id.
 */
package com.fenrelix.maps.infa.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenrelix.maps.infa.Logger;
import com.fenrelix.maps.infa.util.NetworkUtils;

import org.json.JSONObject;

import java.util.List;

 public class RequestRetrier {
	public RequestRetrier() {
	}
	
	public void retryStoredRequests(final Context context) {
		RequestStore rs = new RequestStore(context);
		
		List<PendingRequest> reqList = rs.getAllRequests();
		
		for(int i=0; i<reqList.size(); i++) {
			Logger.log("List item = "+i+"attempts = "+reqList.get(i).getAttempts()+" url = "+reqList.get(i).getUrl()+" info = "+reqList.get(i).getBody().toString());
			
			// The row is removed before resending, so a request survives only if sendRequest saves
			// it again.
			rs.deleteRequest(reqList.get(i).getId());
			
			// A request sent with counts 0 through 5 that fails every time is saved with 6
			// attempts and then discarded here on the next pass.
			if(reqList.get(i).getAttempts()< 6) {
				// Rebuilt as persistent so an error response stores it again with the carried-over
				// count.
				PendingRequest pr = new PendingRequest(reqList.get(i).getUrl(), reqList.get(i).getBody(), true);
				pr.setAttempts(reqList.get(i).getAttempts());
				
		    	new RequestRetrier().sendRequest(context, pr, null);
			}

		}
		
		
	}
	
	
	public void sendRequest(final Context context, final PendingRequest req, final ResponseCallback callback) {

		if(NetworkUtils.isNetworkAvailable(context)) {
			Logger.log("Trying to access: : "+req.getUrl());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, req.getUrl(), req.getBody(),  
		        new Response.Listener<JSONObject>() {  
		    @Override  
		    public void onResponse(JSONObject response) {  
		    	Logger.log("Network response: "+response.toString());
		    	
		    	if(callback != null)
					callback.onResponse(response);  
		   
		        	 }  
		    },  
		    new Response.ErrorListener() {  
		 @Override  
		 public void onErrorResponse(VolleyError error) {  
		 //Failure Callback  
			 Logger.log("Error. adding to history db");
			 if(req.isPersistent()) {
				RequestStore rs = new RequestStore(context); 
				req.setAttempts(req.getAttempts()+1);
				rs.saveRequest(req);
			 }
		        }  
		    });  
		  
			// Adding request to request queue  
			jsonObjectRequest.setShouldCache(false);
			VolleyQueue.getInstance(context).addToRequestQueue(jsonObjectRequest);
			
		} else {
			// When offline the request is saved with its attempt count unchanged.
			if(req.isPersistent()) {
				RequestStore rs = new RequestStore(context);
				rs.saveRequest(req);
			}
	    }
	}

}
