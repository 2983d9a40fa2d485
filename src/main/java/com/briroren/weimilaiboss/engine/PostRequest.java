/*
 * A Volley request that POSTs a form-encoded parameter map and turns the reply body into a
 * JSONObject. Volley calls getParams to build the body, then parseNetworkResponse, then
 * deliverResponse with a successful result. A parse failure goes to the error listener and never
 * reaches mListener.
 */
package com.briroren.weimilaiboss.engine;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以表单方式POST参数，返回解析后的JSON对象
 */
public class PostRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> mListener;
	private final Map<String, String> mParams;

	public PostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the charset named in the response headers, falling back to UTF-8 when
			// none is given.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			// A body that is not a JSON object throws JSONException and becomes a ParseError
			// below.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
