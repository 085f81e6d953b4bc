/*
 * Downloads a URL with an HTTP GET off the main thread, caches a 200 response body in the private
 * JSON file through FileHelper, and reports the outcome to a delegate. execute(url) runs
 * doInBackground on a worker thread. onPostExecute then receives its return value on the UI
 * thread, reads the successful flag and calls exactly one delegate method.
 */
package com.lorvimex.appandmapproximitylibrary.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownloader extends AsyncTask<String, Void, String> {

	private static String LOG_TAG = "HttpDownloader";

	public interface HttpDownloaderDelegate {
		public void httpDownloaderFail();
		public void httpDownloaderFinish(String json);

		
	}

	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground returns.
	 */
	private boolean successful;
	private HttpDownloaderDelegate delegate;
    private Context context;

	public HttpDownloader(Context context,HttpDownloaderDelegate delegate) {
		this.delegate = delegate;
        this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		successful = false;
		
		HttpClient httpClient = new DefaultHttpClient();
		// Only the first parameter is used, as the URL.
		String url = params[0];
		HttpGet getRequest = new HttpGet(url);
		
		String resultString = null;
		try {
			// contiene validtà della chiamata, il testo e il filetype
			HttpResponse getResponse = httpClient.execute(getRequest);
			StatusLine statusLine = getResponse.getStatusLine();
			// Any other status, e.g. 404, closes the body and throws an IOException carrying the
			// reason phrase. The catch below logs it, leaving successful false and the result
			// null.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
			    getResponse.getEntity().writeTo(out);
			    out.close();
				
			    // Decoded with the platform default charset.
			    resultString = out.toString();

                // FileHelper swallows save failures, so the download still counts as successful.
                FileHelper.saveStringToPrivateFile(context,resultString,FileHelper.PROXIMITY_JSON_FILENAME);
                
				successful = true;

			} else {
				getResponse.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			Log.e(LOG_TAG, String.format("problemi nel recupero dei dati dell'url -> %s", url));
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LOG_TAG, String.format("problemi nel recupero dei dati dell'url -> %s", url));
			e.printStackTrace();
		}
		
		// Reached on both the success and the caught-failure paths, releasing the client's
		// connections.
		httpClient.getConnectionManager().shutdown();
		
		return resultString;
	}

	@Override
	protected void onPostExecute(String result) {
		if (successful == true) {
			delegate.httpDownloaderFinish(result);
		} else {
			delegate.httpDownloaderFail();
		}
	}

}
