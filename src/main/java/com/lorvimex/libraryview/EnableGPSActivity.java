/*
 * Asks the user to allow and switch on location, and returns RESULT_OK once location is on or the
 * system settings dialog has been answered. The enable button requests fine location permission.
 * Once it is granted, onRequestPermissionsResult either finishes at once when the GPS provider is
 * on, or runs a settings check through the Google API client that can show a resolution dialog.
 * The dialog's answer comes back through onActivityResult. The decline button stores a
 * never-enable flag in preferences and goes back, and the client connected in onCreate is the one
 * the settings check uses.
 */
package com.lorvimex.libraryview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class EnableGPSActivity extends BaseActivity {


    Button enableGps;
    TextView doNotEnableGps;
    ImageView back;
    /**
     * Built and connected in onCreate, disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Request code that tells onActivityResult the result belongs to the location settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 2;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_gps);

        initGoogleAPIClient();

        enableGps = (Button) findViewById(R.id.enable_gps_button);
        doNotEnableGps = (TextView) findViewById(R.id.donot_enable_gps_button);
        back = (ImageView) findViewById(R.id.back_button);

        enableGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 10 must match the case in onRequestPermissionsResult; a denied or
                // cancelled request leaves this screen open.
                ActivityCompat.requestPermissions(EnableGPSActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        10);

            }
        });

        doNotEnableGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Persists the refusal under neverEnableGps before leaving; commit writes it
                // synchronously.
                Context context = getBaseContext();
                SharedPreferences prefs = context.getSharedPreferences("enableGpsPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("neverEnableGps", true);
                editor.commit();
                onBackPressed();

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void initGoogleAPIClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    private void showSettingDialog() {
        // High accuracy with a 30000 ms interval and a 5000 ms fastest interval is the location
        // use the settings check is tested against; no location updates are requested here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(false);

        // The check runs asynchronously through the client connected in onCreate, and the callback
        // decides whether to show the system dialog.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // On SUCCESS and on SETTINGS_CHANGE_UNAVAILABLE the callback does nothing, so
                    // the screen stays open.
                    case LocationSettingsStatusCodes.SUCCESS:
                        //All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        //Location settings are not satisfied.
                        //But could be fixed by showing the user a dialog.
                        try {
                            //Show the dialog by calling startResolutionForResult(),
                            //and check the result in onActivityResult().
                            status.startResolutionForResult(EnableGPSActivity.this,
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        //Location settings are not satisfied and cannot be fixed with a dialog.
                        break;
                }
            }
        });
    }

    /**
     * Reached after the permission prompt started by the enable button; only request code 10 is
     * handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    // Permission alone is not enough: the GPS provider must also be on, or the
                    // settings dialog is offered instead.
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);  //GPS checker

                    if (isGPSEnabled) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showSettingDialog();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the connect in initGoogleAPIClient, so the client does not outlive the
        // activity.
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any answer to the settings dialog, accepted or declined, ends the activity with
        // RESULT_OK, because resultCode is not inspected.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
