/*
 * Runs on every launch: points Global's shared preferences and editor at the private "user_info"
 * file, then starts LoginActivity and finishes, so Back from login does not return here.
 */
package com.daltefen.gpstracker_new.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daltefen.gpstracker_new.model.Global;

/**
 * Launcher: sets up the shared preferences and opens the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mode 0 is MODE_PRIVATE.
        Global.spGlobal = getSharedPreferences("user_info", 0);
        Global.edGlobal = Global.spGlobal.edit();

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
