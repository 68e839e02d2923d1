/*
 * Holds one Volley RequestQueue for the whole process. The queue is built from the application
 * context of whatever context the first caller passes in.
 */
package com.fenrelix.maps.infa.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyQueue {

	private static VolleyQueue instance = null;
    private static Context appContext;

    private RequestQueue queue;

    private VolleyQueue(Context context) {
    	this.appContext = context;
        queue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore
     * their context.
     */
    public static synchronized VolleyQueue getInstance(Context context) {

        if (instance == null) {
            instance = new VolleyQueue(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {

        // The constructor already fills the queue, so this branch normally runs only during that
        // first construction.
        if (queue == null) {
        	queue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return queue;
    }

    public <T> void addToRequestQueue(Request<T> req) {

        getRequestQueue().add(req);

    }
	
	
}
