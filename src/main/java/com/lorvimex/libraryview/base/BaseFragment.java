/*
 * Base fragment that reaches its host BaseActivity and forwards map route drawing to it.
 */
package com.lorvimex.libraryview.base;

import android.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class BaseFragment extends Fragment {
	
	/**
	 * The cast requires the fragment to be attached to a BaseActivity.
	 */
	public BaseActivity getBaseActivity(){
		
		return (BaseActivity) getActivity();
		
	}
	
	/* Direction Api */

	protected void drawPath(final GoogleMap map, final List<LatLng> locations) {
	
		getBaseActivity().drawPath(map, locations);
		
	}

}
