/*
 * Saves and loads whole strings in the app's private internal storage by file name. HttpDownloader
 * uses it to cache the downloaded notification JSON under PROXIMITY_JSON_FILENAME, and errors
 * either way are logged rather than thrown.
 */
package com.lorvimex.appandmapproximitylibrary.helper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileHelper {
	private static final String LOG_TAG = "FileHelper";
	
	public static final String PROXIMITY_JSON_FILENAME = "PROXIMITY_JSON_FILENAME.json";

	public static void saveStringToPrivateFile(Context context, String string,
			String filename) {
		Log.v(LOG_TAG, String.format("Salvataggio del file %s", filename));
		try {
			// MODE_PRIVATE replaces any existing file of that name, bytes use the platform default
			// charset, and the caller cannot tell a failure happened.
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			try {
				fos.write(string.getBytes());
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG,
					String.format("Errore nel salvataggio del file %s", filename));
		}

	}

	public static String readStringFromPrivateFile(Context context,
			String filename) {
		Log.v(LOG_TAG, String.format("recupero  del file %s", filename));
		try {
			FileInputStream fis = context.openFileInput(filename);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line terminators, so a file holding "a" and "b" on two lines comes
			// back as "ab".
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			fis.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, String.format("Errore nella lettura del file %s", filename));
			// Null stands for any failure, including a file that was never saved.
			return null;
		}

	}

    
}
