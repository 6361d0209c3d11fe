package com.daltefen.gpstracker_new.activities.home;

/**
 * "View on Map": the vehicle list of Live Status under its own title (its manifest label).
 */
public class Home_MapViewActivity extends Home_LiveStatusActivity {
}
