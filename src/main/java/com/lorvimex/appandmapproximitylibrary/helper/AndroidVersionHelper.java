/*
 * Returns true when the device runs API level 18 (JELLY_BEAN_MR2) or newer, otherwise false.
 */
package com.lorvimex.appandmapproximitylibrary.helper;

import android.os.Build;

public class AndroidVersionHelper {
	
	public static  boolean checkIfAndroidVersionIsCompatibleWithBLE(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ){
			return true;
		}else{
			return false;
		
		}
			
	}
}
