/*
 * Follows the same request flow as the JSONObject variant, but every success is delivered as a
 * JSONArray. Response text that does not start with "[" is wrapped in brackets, so a single object
 * becomes a one-element array. parseNetworkResponse caches the raw text by URL before parsing.
 * onProgress forwards Volley's progress to the optional listener, and fireListener delivers a
 * given string directly to the success listener on the caller's thread.
 */
package com.lorvimex.restlibrary.rest;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.request.JsonRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorvimex.restlibrary.base.baseApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LorviMexJsonRequest<T> extends JsonRequest implements Response.ProgressListener {

	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
	/**
	 * Held so fireListener can reach the success listener without going through Volley's delivery.
	 */
	private Response.Listener<JSONArray> cListener;

    private LorviMexProgressListener mProgressListener;
	private Map<String, String> mParams;

	public LorviMexJsonRequest(int method, String url, String requestBody, Response.Listener<JSONArray> cListener, Response.ErrorListener listener, LorviMexProgressListener mProgressListener) {
		super(method, url, requestBody, cListener, listener);
		this.cListener = cListener;
        this.mProgressListener = mProgressListener;
	}
	public LorviMexJsonRequest(int method, String url, Response.Listener<JSONArray> cListener, Response.ErrorListener listener, LorviMexProgressListener mProgressListener) {
		super(method, url, null, cListener, listener);
		this.cListener = cListener;
        this.mProgressListener = mProgressListener;
	}
	
	@Override
	public void onProgress(long transferredBytes, long totalSize) {

        if (mProgressListener != null) {

            // Example: 300 of 1200 bytes gives 25.0. A totalSize of 0 yields NaN or Infinity.
            mProgressListener.onProgress(transferredBytes / (double)totalSize * 100, getUrl());

            mProgressListener.onProgress(transferredBytes, totalSize);
        }
    }

    //Try to fire the listener with the given JSON string
    public void fireListener(String jsonString){
        try {
        	if (jsonString.startsWith("[")){
        		cListener.onResponse(new JSONArray(jsonString));
        	}else{
        		// Wrapping turns {"a":1} into [{"a":1}]. Text that is still not valid JSON throws
        		// and reaches the error listener as a ParseError.
        		cListener.onResponse(new JSONArray("[" + jsonString + "]"));
        	}            
        } catch (JSONException je) {
        	getErrorListener().onErrorResponse(new ParseError(je));
        }
    }
	
	
	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		
		try {
			String jsonString = new String(response.data, PROTOCOL_CHARSET);
			// Caches the text as received, before any wrapping and before parsing, so text that
			// then fails to parse is still stored.
			baseApp.getCacheUtils().putCache(getUrl(),jsonString);
			if (jsonString.startsWith("[")){
				return Response.success(new JSONArray(jsonString),HttpHeaderParser.parseCacheHeaders(response));
			}else{
				return Response.success(new JSONArray("[" + jsonString + "]"),HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (IOException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	protected static final String PROTOCOL_CHARSET = "utf-8";
}
