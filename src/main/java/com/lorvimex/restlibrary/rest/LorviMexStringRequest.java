/*
 * Sends an optional string body as UTF-8 and delivers the response as text decoded with the
 * charset named in the response headers. Unlike the JSON requests, it writes nothing to the app's
 * cache. Progress from Volley is forwarded to a progress listener, which can be set at
 * construction or later with setOnProgressListener. fireListener passes a string straight to the
 * success listener outside the network path.
 */
package com.lorvimex.restlibrary.rest;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class LorviMexStringRequest extends Request<String> implements Response.ProgressListener {
	private Response.Listener<String> mListener;

    private LorviMexProgressListener mProgressListener;

    private String mRequestBody;

    public LorviMexStringRequest(int method, String url, String requestBody, Response.Listener<String> mListener, Response.ErrorListener listener, LorviMexProgressListener mProgressListener) {
        super(method, url, listener);
		this.mListener = mListener;
        this.mProgressListener = mProgressListener;
        this.mRequestBody = requestBody;
    }

    /**
     * Leaves mRequestBody null, so getBody sends no body.
     */
    public LorviMexStringRequest(int method, String url, Response.Listener<String> mListener, Response.ErrorListener listener, LorviMexProgressListener mProgressListener) {
        super(method, url, listener);
		this.mListener = mListener;
        this.mProgressListener = mProgressListener;
    }
	
	public void fireListener(String jsonString){
		// Runs on the caller's thread, not through Volley's delivery.
		this.mListener.onResponse(jsonString);
	}
    
    public void setOnProgressListener(LorviMexProgressListener pListener) {
        this.mProgressListener = pListener;
    }

    /**
     * The body given to the constructor, as UTF-8; none when it was null or not given.
     */
    @Override
    public byte[] getBody() {
        return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
             mListener.onResponse(response);
        }
    }
    
    @Override
    public void onProgress(long transferredBytes, long totalSize) {

        if (mProgressListener != null) {

            // Example: 256 of 1024 bytes reports 25.0 with the URL as tag. A totalSize of 0 gives
            // NaN or Infinity.
            mProgressListener.onProgress(transferredBytes / (double)totalSize * 100, getUrl());

            mProgressListener.onProgress(transferredBytes, totalSize);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the header names one the JVM does
            // not support.
            parsed = new String(response.data);
        }
        // Volley's own cache entry is still built from the response headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
	
}
