package com.lorvimex.restlibrary.location;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.lorvimex.R;
import com.lorvimex.restlibrary.utilities.lorvimexUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Iterator;
import java.util.List;

/**
 * Delivers locations to a MyLocation.LocationResult using the fused provider, or the MyLocation
 * client when forced, when Play Services is unavailable or when the connection fails. With the
 * fused provider, the client disconnects after the first non-null fix.
 */
public class LocationFProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    private static final String TAG = "LocationProvider";
    private Context mContext;
    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;
    private boolean useFusedLocationProvider = false;
    private MyLocation mOldLocationClient;
    private MyLocation.LocationResult mListener;


    public LocationFProvider(Context context) {
        mContext = context;
        // Play Services availability is checked only once, here. Later changes are not seen by
        // this instance.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
            useFusedLocationProvider = true;
        }
        mOldLocationClient = new MyLocation();
    }

    /**
     * Avvia la richiesta della locazione.
     * Ritorna true se viene usato il client più vecchio,
     * ritorna false altrimenti (con il fuse provider la locazione arriva in modo asincrono tramite la callback).
     *
     * @param listener
     */
    public boolean startUpdateLocation(MyLocation.LocationResult listener) {
        return startUpdateLocation(listener, false);
    }

    /**
     * Each call replaces the stored listener, so any pending callback goes to the latest listener.
     * Returns true only when the MyLocation client was started; fused results arrive later through
     * onLocationChanged.
     */
    public boolean startUpdateLocation(MyLocation.LocationResult listener, boolean forceOldClient) {
        mListener = listener;
        if (useFusedLocationProvider && !forceOldClient) {
            lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, TAG, "Usa il FuseLocationProvider");
            // A client still waiting for its fix is released before it is replaced.
            if (mLocationClient != null)
                mLocationClient.disconnect();
            mLocationClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, TAG, "Avvio connessione");
            // Updates come every 5 s and never faster than 1 s. onLocationChanged disconnects on
            // the first fix, so usually only one location reaches the listener.
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mLocationRequest.setInterval(5000);         // 5 seconds, in milliseconds
            mLocationRequest.setFastestInterval(1000); // 1 second, in milliseconds
            // Il client si connette in modo asynrono
            mLocationClient.connect();
            return false;
        } else if (forceOldClient || !useFusedLocationProvider) {
            lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, TAG, "Usa l'Old Client...");
            mOldLocationClient.getLocation(mContext, new MyLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    if (mListener != null)
                        mListener.gotLocation(location);
                }
            });
        } else {
            return false;
        }
        return true;
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed fused connection falls back to the MyLocation client, so the listener still
        // gets a location.
        mOldLocationClient.getLocation(mContext, new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (mListener != null)
                    mListener.gotLocation(location);
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Ignores a late callback that arrives after the client has already disconnected.
        if (!mLocationClient.isConnected())
            return;

        if (useFusedLocationProvider) {
            // Solo Android 6+ richiedono i permessi a runtime
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission();
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            }

        } else {
            // Fuse provider non disponibile imposta roma come parametri sconosciuti.
            lorvimexUtils.Log(lorvimexUtils.LogType.DEBUG, TAG, "Mi sono connesso al fuseProvider!");
            if (null != bundle) {
                Iterator<String> it = bundle.keySet().iterator();
                Log.e(TAG, "Dumping Intent start");
                while (it.hasNext()) {
                    String key = it.next();
                    Log.e(TAG, "[" + key + "="
                            + bundle.get(key) + "]");
                }
            }

            // Se no ho provider attivi imposta un errore di localizzazione e mostra un dialog
            // per rendere possibile le localizzazioni settando quelle del gps e del wireless
            LocationManager lm = null;
            boolean enabled = false;

            lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Criteria locationCriteria = new Criteria();
            locationCriteria.setAccuracy(Criteria.NO_REQUIREMENT);
            List<String> providers = lm.getProviders(locationCriteria, true);
            Log.e("GPS", "Check provider abilitati...");
            for (int i = 0; i < providers.size(); i++) {
                String provider = providers.get(i);
                Log.e("GPS", "PROV:" + provider);
                enabled = true;
            }

            if (!enabled) {
                // Nessun provider attivo: segnala l'errore
                Log.e(TAG, "ERRORE GENERALE...NON C'E' GPS ATTIVO!");
                // mostro il dialog di informazioni
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
                else
                    builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.no_gps);
                builder.setMessage(R.string.no_gps_msg);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mLocationClient.disconnect();
                        Location l = new Location("no_gps");
                        // PArameti temporanei
                        l.setLatitude(41.9015141);
                        l.setLongitude(12.4607737);
                        Log.e(TAG, "Imposto manualemente Roma");
                        if (mListener != null)
                            mListener.gotLocation(l);
                    }
                });
                builder.create().show();
                // solo se connesso disconnetto
                if (mLocationClient.isConnected())
                    mLocationClient.disconnect();
            }

        }
    }

    /**
     * Nothing is done on suspension: no retry is made and the listener is not notified.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is ignored and the client stays connected until a real fix arrives.
        if (null != location) {
            Log.i(TAG, "(Disconnessione) Location Request :" + location.getLatitude() + "," + location.getLongitude());
            if (mListener != null)
            {
                // A NullPointerException thrown by the listener is caught so the disconnect below
                // still runs.
                try{
                    mListener.gotLocation(location);
                }catch (NullPointerException e)
                {
                    e.printStackTrace();
                }

            }
            // Disconnecting after the first fix makes the request one-shot. Errors are only
            // logged, so they do not escape the Play Services callback.
            try {
                // Disconnettiti
                mLocationClient.disconnect();
            }
            catch (Exception e){
                Log.e("TEST","errore:" + e.toString());
            }

        }
    }

    // Utilizzare solo per android M+
    private void checkPermission()
    {
        // Updates are requested when fine or coarse location is granted. With neither, the client
        // is released and the listener gets a null location.
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        } else {
            mLocationClient.disconnect();
            if (mListener != null)
                mListener.gotLocation(null);
        }
    }

}
