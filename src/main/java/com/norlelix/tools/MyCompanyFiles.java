package com.norlelix.tools;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue every screen shares, the upload type
 * (WebService.ndf or rk) chosen before a send, and whether a send is under way.
 */
public class MyCompanyFiles extends Application {

	private static Context _context;

	private RequestQueue _requestQueue;
	private int _type;
	private boolean _send;

	@Override
	public void onCreate() {
		super.onCreate();
		_context = this;
	}

	public static Context getMCFContext() {
		return _context;
	}

	public RequestQueue getVolleyRequestQueue() {
		if (_requestQueue == null) {
			_requestQueue = Volley.newRequestQueue(this);
		}
		return _requestQueue;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	public void setSend(boolean send) {
		_send = send;
	}
}
