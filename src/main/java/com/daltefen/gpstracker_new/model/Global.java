/*
 * Static fields that every screen reads and writes directly: the server address, the preferences,
 * the push token, the account's vehicle list and the picked vehicle. Nothing here resets them
 * between screens.
 */
package com.daltefen.gpstracker_new.model;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * State that the screens share. SplashActivity sets the preferences on every start.
 */
public class Global {

    /**
     * Base URL of the tracker server, ending in "/". By default the stub tracker server of
     * stubs/trackerserver on this machine.
     */
    public static String SERVER_URL = "http://localhost:8181/";

    // The "user_info" preferences and their editor
    public static SharedPreferences spGlobal;
    /**
     * Null until SplashActivity assigns it; every write needs commit or apply to reach the file.
     */
    public static SharedPreferences.Editor edGlobal;

    // Push token sent to login.php as "gcmid"
    public static String gcmID;

    // Vehicle numbers of the account, filled by HomeActivity from vehicle.php
    public static ArrayList<String> g_vehicleNos = new ArrayList<>();

    // The vehicle that LiveStatus_MapViewActivity tracks
    public static LiveTrackModel g_selectedLiveTrackModel;
}
