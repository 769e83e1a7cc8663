/*
 * Maps a Volley reply body onto a given class with Gson and hands the object to the listener.
 * Decoding or JSON syntax errors become a ParseError, which goes to the error listener instead.
 */
package com.norlelix.tools;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * A Volley request whose JSON reply is mapped by Gson onto the given class.
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson _gson = new Gson();
	private final Class<T> _clazz;
	private final Map<String, String> _headers;
	private final Response.Listener<T> _listener;

	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		_clazz = clazz;
		_headers = headers;
		_listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// When no headers were given, an empty map is sent rather than null.
		return _headers != null ? _headers : Collections.<String, String>emptyMap();
	}

	@Override
	protected void deliverResponse(T response) {
		_listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8, whatever charset the response declares.
			String json = new String(response.data, "UTF-8");
			// Cache headers are parsed so Volley's cache can keep the mapped reply.
			return Response.success(_gson.fromJson(json, _clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
