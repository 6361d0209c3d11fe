/*
 * Shows Global.g_vehicleNos as a plain text list. Tapping a row wraps that vehicle number in a new
 * LiveTrackModel, stores it in Global.g_selectedLiveTrackModel and opens
 * LiveStatus_MapViewActivity, which reads it from there. The Home strip closes the screen, and the
 * add button opens Home_AddVehicleActivity. HomeActivity must fill the list before this screen
 * opens, or the screen shows no rows.
 */
package com.daltefen.gpstracker_new.activities.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.model.Global;
import com.daltefen.gpstracker_new.model.LiveTrackModel;

/**
 * Lists the account's vehicles (Global.g_vehicleNos). A picked vehicle opens its live map.
 */
public class Home_LiveStatusActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    TextView txtHome, txtScreenTitle;
    LinearLayout linearHome;
    ListView listVehicles;
    Button btnAddVehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_status);

        linearHome = (LinearLayout)findViewById(R.id.linearHome);
        txtHome = (TextView)findViewById(R.id.txtHome);
        txtScreenTitle = (TextView)findViewById(R.id.txtScreenTitle);
        listVehicles = (ListView)findViewById(R.id.listVehicles);
        btnAddVehicle = (Button)findViewById(R.id.btnAddVehicle);

        // The title is the activity's manifest label, so a subclass such as Home_MapViewActivity
        // gets its own heading from this same line.
        txtScreenTitle.setText(getTitle());
        // The adapter is built on the Global list itself, so a row position is also an index into
        // Global.g_vehicleNos.
        listVehicles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Global.g_vehicleNos));

        linearHome.setOnClickListener(this);
        btnAddVehicle.setOnClickListener(this);
        listVehicles.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LiveTrackModel model = new LiveTrackModel();
        // Only vehicleNo is filled; every other field of the model stays null or 0.
        model.vehicleNo = Global.g_vehicleNos.get(position);
        Global.g_selectedLiveTrackModel = model;

        Intent intent = new Intent(this, LiveStatus_MapViewActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(v == linearHome){
            finish();
        }else if(v == btnAddVehicle){
            Intent intent = new Intent(this, Home_AddVehicleActivity.class);
            startActivity(intent);
        }
    }
}
