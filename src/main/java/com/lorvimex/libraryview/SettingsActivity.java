/*
 * Builds the settings screen. It inflates the layout, sets the title bar's fonts and text, hides
 * the action button and makes the menu button act as back. Each switch is first set from its
 * stored value and only then given a listener that writes its key back.
 */
package com.lorvimex.libraryview;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;

/**
 * Settings screen. Each switch writes its key in the "settingsPreferences" preferences as soon as
 * it changes: enableOfflineMode (read by the image loads) and enablePushNotifications (read by
 * NotificationReceiver). Both default to true, as their readers do.
 */
public class SettingsActivity extends BaseActivity {

    private TextView title;
    private ImageView menuButton;
    private ImageView actionButton;
    private Switch offlineModeSwitch;
    private Switch pushNotificationsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, or findViewById returns null and the
        // setTypeface calls fail.
        setContentView(R.layout.layout_activity_settings);

        title = (TextView) findViewById(R.id.title);
        menuButton = (ImageView) findViewById(R.id.titlebar_menu_button);
        actionButton = (ImageView) findViewById(R.id.titlebar_action_button);
        offlineModeSwitch = (Switch) findViewById(R.id.switch_offline_mode);
        pushNotificationsSwitch = (Switch) findViewById(R.id.switch_push_notifications);

        title.setTypeface(getTypeface(TYPEFACE_SECONDARY));
        title.setText(getString(R.string.title_impostazioni));
        offlineModeSwitch.setTypeface(getTypeface(TYPEFACE_PRIMARY));
        pushNotificationsSwitch.setTypeface(getTypeface(TYPEFACE_PRIMARY));

        actionButton.setVisibility(View.GONE);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu icon serves as back here, so leaving goes through the usual back
                // handling.
                onBackPressed();
            }
        });

        // Declared final so both anonymous listeners can capture it; MODE_PRIVATE keeps the file
        // to this app.
        final SharedPreferences prefs = getSharedPreferences("settingsPreferences", MODE_PRIVATE);

        // The states are set before any listener is attached, so this initial load writes nothing
        // back.
        offlineModeSwitch.setChecked(prefs.getBoolean("enableOfflineMode", true));
        pushNotificationsSwitch.setChecked(prefs.getBoolean("enablePushNotifications", true));

        offlineModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes the change to storage before returning, on the main thread; its
                // boolean result is not checked.
                prefs.edit().putBoolean("enableOfflineMode", isChecked).commit();
            }
        });

        pushNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("enablePushNotifications", isChecked).commit();
            }
        });
    }
}
