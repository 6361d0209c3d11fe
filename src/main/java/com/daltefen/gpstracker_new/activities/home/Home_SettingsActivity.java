/*
 * Shows the "appalert" flag and saves it to the "user_info" preferences through Global's shared
 * preference and editor, so SplashActivity must have set both first. The Home strip finishes the
 * screen.
 */
package com.daltefen.gpstracker_new.activities.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.model.Global;

/**
 * Turns the push alerts' sound ("appalert") on or off. Off, they vibrate instead.
 */
public class Home_SettingsActivity extends Activity implements View.OnClickListener {
    TextView txtHome, txtScreenTitle;
    LinearLayout linearHome;
    CheckBox chkAlertSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        linearHome = (LinearLayout)findViewById(R.id.linearHome);
        txtHome = (TextView)findViewById(R.id.txtHome);
        txtScreenTitle = (TextView)findViewById(R.id.txtScreenTitle);
        chkAlertSound = (CheckBox)findViewById(R.id.chkAlertSound);

        txtScreenTitle.setText(getTitle());
        // A missing key reads as true, so alerts sound until the box is first unchecked.
        chkAlertSound.setChecked(Global.spGlobal.getBoolean("appalert", true));

        linearHome.setOnClickListener(this);
        chkAlertSound.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == linearHome){
            finish();
        }else if(v == chkAlertSound){
            // The click listener runs after the box has toggled, so isChecked is the new state;
            // commit writes at once, so a push handled right after already sees it.
            Global.edGlobal.putBoolean("appalert", chkAlertSound.isChecked());
            Global.edGlobal.commit();
        }
    }
}
