/*
 * Lazily created singleton that exposes boolean layout flags, read from the app's bool resources
 * on each call.
 */
package com.lorvimex.libraryview.base;

import android.content.Context;
import android.content.res.Resources;

import com.lorvimex.R;

public class lorvimexGraphicalSettings {

	/**
	 * Holds the Resources of the context passed to the first getInstance call. Later contexts are
	 * ignored until setInstance replaces the instance.
	 */
	private static lorvimexGraphicalSettings instance;
	private Resources mRes;

	public lorvimexGraphicalSettings(Context context) {
		mRes = context.getResources();
	}

	/**
	 * Singleton to provide an instance of the { lorvimexGraphicalSettings}
	 */

	public static synchronized lorvimexGraphicalSettings getInstance(Context context) {
		if (instance == null) {
			instance = new lorvimexGraphicalSettings(context);
		}

		return instance;
	}

	/**
	 * Singleton to setup an instance of the { lorvimexGraphicalSettings}
	 */

	public static void setInstance(lorvimexGraphicalSettings instance) {
		lorvimexGraphicalSettings.instance = instance;
	}
	
	public boolean isFavouritesInHomepage(){
		
		return mRes.getBoolean(R.bool.favouriteInHomepage);
		
	}
	
	public boolean isInfoInHomepage(){
		
		return mRes.getBoolean(R.bool.infoInHomepage);
		
	}

	
	public boolean isHeaderTransparentInDetail(){
		
		return mRes.getBoolean(R.bool.transparentHeaderInDetail);
		
	}
	
	public boolean hideFirstMedia(){
		
		return mRes.getBoolean(R.bool.hideFirstMedia);
		
	}
	
	
	

}
