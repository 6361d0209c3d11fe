/*
 * One vehicle fix held as public fields, with no logic. Home_LiveStatusActivity fills only
 * vehicleNo before it hands the model on through Global.g_selectedLiveTrackModel; unset strings
 * stay null and numbers stay 0.
 */
package com.daltefen.gpstracker_new.model;

/**
 * One fix of a vehicle as tracksingle.php reports it.
 */
public class LiveTrackModel {
    public String vehicleNo;
    public String latitude;
    public String longitude;
    public int km;
    public String mainPower;
    public String gpsSignalAvilabilty;
    public int satelliteNo;
    public int orientation;
    public String location;
    public String ignition;
    public String idling;
    public String datetime;
    public String standingSince;
    public String iconName;
    public String alertStatus;
    public String speed;
}
