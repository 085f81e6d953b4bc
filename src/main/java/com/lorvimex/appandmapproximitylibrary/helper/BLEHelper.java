package com.lorvimex.appandmapproximitylibrary.helper;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class BLEHelper {
	
	/**
	 * 
	 * @param context il contesto
	 * @return true se il bluetooth ble è presente, altrimenti false
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static  boolean checkIfBleAvailable(Context context) {
		 // Reports whether the hardware declares Bluetooth LE, whether or not Bluetooth is
		 // switched on.
		 if( !context.getPackageManager()
			      .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ) {
			    return false;
			}
        return true;
		
	}

	
	private static boolean  checkIfAndroidVersionIsAtLeast43(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
		
	}
	
	
	/**
	 * E controllo se c'è il ble + android versione >= 4.3/api 18
	 * @return
	 */
	public static  boolean checkIfCanUseProximityFeatures(Context context){
		// Needs both the BLE hardware feature and API level 18 or higher.
		return (checkIfBleAvailable(context))&&(checkIfAndroidVersionIsAtLeast43());
	}
	
	/**
	 * Accende o spegne il bluetooth a seconda del valore boolean che ricevo
	 * @param value
	 */
	public static boolean setBluetooth(boolean value) {
		
		// Returns the result of enable or disable, which only starts the change. Returns true when
		// Bluetooth is already in the requested state.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
		boolean enabled = bluetoothAdapter.isEnabled();
		if ((value == true) && (enabled == false)) {
			return bluetoothAdapter.enable();
	 
		} else if ((value == false) && (enabled == true)) {
			return bluetoothAdapter.disable();
	 
		}
	 
		return true;
	}

}
