package com.lorvimex.restlibrary.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Process-wide singleton. It records when each URL was last fetched, as epoch milliseconds in the
 * "cachePreferences" SharedPreferences, and keeps each fetched text in a file in the app cache
 * directory.
 */
public class CacheUtils {

	private boolean cacheEnabled;
	private boolean wipeDataAtStartup;
	private Context mContext;
	private static CacheUtils instance;
	private File cacheDir;
	private int cacheTimeout;

	private static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 KB

	private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

	/**
	 * Turning the cache off also leaves cacheDir null, and every file-based check treats that as
	 * no cache.
	 */
	private CacheUtils(Context context, boolean enableMainUrlCache, int mainUrlCacheTimeout, boolean clearURLCache) {
		mContext = context;
		cacheEnabled = enableMainUrlCache;
		cacheTimeout = mainUrlCacheTimeout;
		wipeDataAtStartup = clearURLCache;
		if (enableMainUrlCache){
			cacheDir = context.getCacheDir();
		}else{
			cacheDir = null;
			cacheEnabled = false;
		}
	}

    /**
     * Only the first call's arguments take effect. Later calls return the existing instance and
     * ignore their own settings.
     */
    public static synchronized CacheUtils getCacheUtils(Context context, boolean enableMainUrlCache, int mainUrlCacheTimeout, boolean clearURLCache){
        if (instance == null) {
            instance = new CacheUtils(context, enableMainUrlCache, mainUrlCacheTimeout, clearURLCache);
        }
        return instance;
    }
	
	public boolean cacheExists(Uri uri, boolean checkTimestamp) {
		if (!cacheEnabled){
			return false;
		}
		if (cacheDir == null){
			return false;
		}
		
		ContentResolver cr = mContext.getContentResolver();

	    // query can return null when the provider fails, and that counts as no cache.
	    Cursor cursor = cr.query(uri, null, null, null, null);
	    
	    if(cursor == null) {
	        // No cursor means the query failed
	    	return false;
	    } else {
			 boolean exists = cursor.getCount() != 0;
			 cursor.close();
			 if (!exists){
				 return false;
			 }
	    }
		if (checkTimestamp){
			//check if timestamp is ok
			SharedPreferences cachePrefs = mContext.getSharedPreferences("cachePreferences", 0);
			// A Uri that was never stored reads as 0, so it counts as stale unless cacheTimeout
			// exceeds the current epoch time.
			long lastModified = cachePrefs.getLong(uri.toString(), 0);

			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache LastModified = " + lastModified);
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache Timeout = " + cacheTimeout);
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache currentTime = " + System.currentTimeMillis());
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache difference = " + (System.currentTimeMillis() - (lastModified + cacheTimeout)));
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache result = " + ((lastModified + cacheTimeout) >= System.currentTimeMillis()));
			
			// cacheTimeout is in milliseconds. A stored time of 1,000,000 with a timeout of 60,000
			// stays fresh while now is at most 1,060,000, inclusive.
			if ((lastModified + cacheTimeout) >= System.currentTimeMillis()){
				return true;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}
	
	/**
	 * Unlike the other overloads, this one does not need cacheDir. Without checkTimestamp it
	 * returns true even for a URL that was never stored.
	 */
	public boolean cacheExists(String url, boolean checkTimestamp) {
		if (!cacheEnabled){
			return false;
		}
		
		SharedPreferences cachePrefs = mContext.getSharedPreferences("cachePreferences", 0);
		
		if (checkTimestamp){

			//read the time the url was last cached
			long lastModified = cachePrefs.getLong(url, 0);

	       	//is it time to refresh
	       	if ((lastModified + cacheTimeout) >= System.currentTimeMillis()){
	       		return true;
	       	}else{
	       		return false;
	       	}
		}else{
			return true;
		}
	}
	
	public boolean cacheExists(String url) {
		if (!cacheEnabled){
			return false;
		}
		if (cacheDir == null){
			return false;
		}

		//create file from URL and directory
		String fileName = filenameGenerator(cacheDir.toString(),url);
		File cacheFile = new File(cacheDir, fileName);

		if (!cacheFile.exists()){
			return false;
		}else{
			//check if timestamp is ok
			long lastModified = cacheFile.lastModified();

			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache fileName = " + fileName);
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache LastModified = " + lastModified);
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache Timeout = " + cacheTimeout);
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache currentTime = " + System.currentTimeMillis());
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache difference = " + (System.currentTimeMillis() - (lastModified + cacheTimeout)));
			lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG,"CACHE", "cache result = " + ((lastModified + cacheTimeout) >= System.currentTimeMillis()));

	       	// Freshness here comes from the file's modification time, not from the timestamp that
	       	// putCache stores.
	       	if ((lastModified + cacheTimeout) >= System.currentTimeMillis()){
	       		return true;
	       	}else{
	       		return false;
	       	}
		}
	}	
	/**
	 * Returns "" when there is no cache directory or file, so that result cannot be told apart
	 * from an empty cached body.
	 */
	public String getCacheContent(String url) throws IOException {
		if (cacheDir == null){
			return "";
		}

		//create file from URL and directory
		String fileName = filenameGenerator(cacheDir.toString(), url);
		File cacheFile = new File(cacheDir, fileName);

		if (!cacheFile.exists()){
			return "";
		}else{
			BufferedReader reader = new BufferedReader(new FileReader(cacheFile));
	        try {
	            StringBuilder output = new StringBuilder();
	            String line = reader.readLine();
	            while (line != null) {
	                // Every line, including the last, gets "\n", so "a\nb" reads back as "a\nb\n",
	                // and "\r\n" endings become "\n". FileReader uses the platform default
	                // charset.
	                output.append(line);
	                output.append("\n");
	                line = reader.readLine();
	            }
	            return output.toString();
	        } finally {
	            reader.close();
	        }
		}
	}

	public void putCache(String url, String toPut)throws IOException {
		if (!cacheEnabled){
			return;
		}

		// The text goes to the file getCacheContent reads for this URL.
		FileWriter writer = new FileWriter(new File(cacheDir, filenameGenerator(cacheDir.toString(), url)));
		try {
			writer.write(toPut);
		} finally {
			writer.close();
		}

		//save current time as value for this URL
		SharedPreferences cachePrefs = mContext.getSharedPreferences("cachePreferences", 0);
		SharedPreferences.Editor cacheEditor = cachePrefs.edit();
		// The fetch time is written under the URL key, and this is what cacheExists(String,
		// boolean) compares. It is written once the file is complete, so a request made meanwhile
		// for the same URL goes to the network instead of reading a file not yet written.
		// commit() writes synchronously, and its result is ignored.
		cacheEditor.putLong(url,System.currentTimeMillis());
		cacheEditor.commit();
	}
	
    /**
     * The name depends only on the URL's hashCode, for example "-1234.aem" for a negative hash.
     * URLs with equal hashes share one file.
     */
    private static String filenameGenerator(String path, String url) {
        return String.valueOf(url.hashCode()) + ".aem";
    }
	
	private static void closeSilently(Closeable c) {
		if (c == null){return;}
		try {
			c.close();
		} catch (Exception t) {
			// do nothing
		}
	}
	
	private static boolean hasExternalStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
		return perm == PackageManager.PERMISSION_GRANTED;
	}


	/**
	 * This only reports the flag; nothing in this class clears stored data.
	 */
	public boolean doWipeDataAtStartup() {
		return wipeDataAtStartup;
	}
}
