/*
 * Sends a request whose body, if any, is a JSON string, and turns the response bytes into a
 * JSONObject for the success listener. Before parsing, parseNetworkResponse stores the raw
 * response text under the request URL through baseApp.getCacheUtils(). Volley reports transfer
 * progress through onProgress, which passes it on to the optional progress listener. fireListener
 * hands a JSON string straight to the success listener on the caller's thread, outside Volley's
 * network path. In both paths, bad JSON ends in a ParseError.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that delivers the response as a JSONObject and passes upload and download
 * progress to an LorviMexProgressListener, which may be null.
 */
public class LorviMexJsonObjectRequest<T> extends JsonRequest implements Response.ProgressListener {

	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
	/**
	 * Kept next to the copy given to the superclass so fireListener can call the success listener
	 * directly.
	 */
	private Response.Listener<JSONObject> cListener;

    private LorviMexProgressListener mProgressListener;
	private Map<String, String> mParams;

	public LorviMexJsonObjectRequest(int method, String url, String requestBody, Response.Listener<JSONObject> cListener, Response.ErrorListener listener, LorviMexProgressListener mProgressListener) {
		super(method, url, requestBody, cListener, listener);
		this.cListener = cListener;
        this.mProgressListener = mProgressListener;
	}
	public LorviMexJsonObjectRequest(int method, String url, Response.Listener<JSONObject> cListener, Response.ErrorListener listener, LorviMexProgressListener mProgressListener) {
		super(method, url, null, cListener, listener);
		this.cListener = cListener;
        this.mProgressListener = mProgressListener;
	}
	
	@Override
	public void onProgress(long transferredBytes, long totalSize) {

        if (mProgressListener != null) {

            // Percentage of totalSize, tagged with the URL: 512 of 2048 bytes gives 25.0. When
            // totalSize is 0, the division yields NaN or Infinity.
            mProgressListener.onProgress(transferredBytes / (double)totalSize * 100, getUrl());

            mProgressListener.onProgress(transferredBytes, totalSize);
        }
    }

    //Try to fire the listener with the given JSON string
    public void fireListener(String jsonString){
        // A null string throws NullPointerException, which this catch does not cover. Parse
        // failures go to the error listener instead of being thrown.
        try {
        	if (jsonString.startsWith("[")){
        		cListener.onResponse(new JSONObject(jsonString));
        	}else{
        		cListener.onResponse(new JSONObject(jsonString));
        	}            
        } catch (JSONException je) {
        	getErrorListener().onErrorResponse(new ParseError(je));
        }
    }
	
	
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		
		try {
			String jsonString = new String(response.data, PROTOCOL_CHARSET);
			// The raw text is stored before parsing, so it is stored even when the JSON below
			// fails to parse. An IOException from putCache ends in the catches below.
			baseApp.getCacheUtils().putCache(getUrl(),jsonString);
			return Response.success(new JSONObject(jsonString),HttpHeaderParser.parseCacheHeaders(response));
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

	/**
	 * Charset used to decode the response bytes. It is a compile-time constant, so declaring it
	 * after its use changes nothing.
	 */
	protected static final String PROTOCOL_CHARSET = "utf-8";
}
