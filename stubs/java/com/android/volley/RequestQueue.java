// Stand-in for VolleyPlus (not served here): runs each request over HttpURLConnection on a worker thread
// and delivers its result or error on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE"};

    private final Set<Request<?>> mCurrentRequests = new HashSet<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mWorkers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "volley-worker");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Unlike Volley, this queue needs no start() call and uses no cache. add hands the request
     * straight to an unbounded pool of daemon threads rather than a fixed set of network
     * dispatchers.
     */
    public <T> Request<T> add(Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        mWorkers.execute(() -> perform(request));
        return request;
    }

    /** Drops every request with this tag that has not been delivered yet. */
    public void cancelAll(Object tag) {
        // A null tag throws NullPointerException here, where Volley's cancelAll throws
        // IllegalArgumentException.
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void perform(Request<T> request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        Response<T> response;
        try {
            NetworkResponse networkResponse = execute(request);
            // Every status outside 2xx, 304 included, becomes a plain VolleyError with no retry.
            // Volley's network layer retries by policy, treats 304 as not modified, and reports
            // errors as subtypes such as AuthFailureError.
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                response = Response.error(new VolleyError(networkResponse));
            } else {
                response = request.parseNetworkResponse(networkResponse);
            }
        } catch (IOException e) {
            response = Response.error(new VolleyError(e));
        }
        final Response<T> result = response;
        mMainHandler.post(() -> {
            finish(request);
            if (request.isCanceled()) {
                return;
            }
            if (result.error == null) {
                request.deliverResponse(result.result);
            } else {
                request.deliverError(result.error);
            }
        });
    }

    private void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }

    private NetworkResponse execute(Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(METHOD_NAMES[request.getMethod()]);
            byte[] body = request.getBody();
            if (body != null) {
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            int statusCode = connection.getResponseCode();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), String.join(", ", header.getValue()));
                }
            }
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? new byte[0] : readBody(request, in, connection.getContentLengthLong());
            return new NetworkResponse(statusCode, data, headers);
        } finally {
            connection.disconnect();
        }
    }

    /** Reads the body, telling a request that is a ProgressListener of each chunk (on the main thread). */
    private byte[] readBody(Request<?> request, InputStream in, long totalSize) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
                if (request instanceof Response.ProgressListener) {
                    final long transferred = bytes.size();
                    mMainHandler.post(() -> {
                        if (!request.isCanceled()) {
                            ((Response.ProgressListener) request).onProgress(transferred, totalSize);
                        }
                    });
                }
            }
            return bytes.toByteArray();
        }
    }
}
