/*
 * Holds one queued POST: the target URL, the JSON body, the attempt count, the store row id, and
 * whether a failure should be saved again.
 */
package com.fenrelix.maps.infa.network;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingRequest {
	private int attempts, id;
	private JSONObject body;
	private String url;
	/**
	 * Only the three-argument constructor sets this, so requests loaded through the no-argument
	 * constructor report false.
	 */
	private boolean persistent;
	
    public PendingRequest(){
        attempts = 0;
    }
    
    public PendingRequest(String url, JSONObject body, boolean persistent) {
    	this.url = url;
    	this.body = body;
    	this.persistent = persistent;
	}
    
    public JSONObject getBody() {
		return body;
	}



	public void setId(int id) {
		this.id = id;
	}



	/**
	 * Parses the stored text; if parsing throws a JSON error, the body becomes null.
	 */
	public void setBody(String bodyIn) {
		JSONObject result = null;
		
		try {
			result = new JSONObject(bodyIn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body = result;
	}



	public String getUrl() {
		return url;
	}



	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}



	public void setUrl(String url) {
		this.url = url;
	}



	public boolean isPersistent() {
		return persistent;
	}

	public int getId() {
		return id;
	}

	public int getAttempts() {
		return attempts;
	}



	
}
