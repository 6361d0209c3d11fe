/*
 * Exercises the vehicle list, the add-vehicle form and LiveStatus_MapViewActivity against the test
 * server. The map tests post fixes to fix.php as the seeded car's device and open the map for
 * Global.g_selectedLiveTrackModel. They then advance the main looper's clock to drive its polling,
 * and check the text panel, the markers in map.mv and the car marker m1. Other tests cover the
 * location permission, polling only while the screen is started, and an empty track reply.
 */
package com.daltefen.gpstracker_new.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.daltefen.gpstracker_new.AppTestBase;
import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.activities.HomeActivity;
import com.daltefen.gpstracker_new.activities.SplashActivity;
import com.daltefen.gpstracker_new.model.Global;
import com.daltefen.gpstracker_new.model.LiveTrackModel;
import com.google.android.gms.maps.GoogleMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LiveStatusTest extends AppTestBase {

    /** The seeded car's GPS device reports a fix with its ignition on. */
    private static void report(String latitude, String speed) throws IOException {
        MultipartBody fix = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imei", "356938035643809").addFormDataPart("lat", latitude).addFormDataPart("lng", "77.5946")
                .addFormDataPart("speed", speed).addFormDataPart("ignition", "ON").addFormDataPart("orientation", "90")
                .addFormDataPart("gsm", "21").addFormDataPart("location", "MG Road").build();
        // Posted with a separate OkHttp client straight to the server, bypassing the app; the
        // response is closed unread.
        new OkHttpClient().newCall(new Request.Builder().url(Global.SERVER_URL + "fix.php").post(fix).build()).execute().close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills every field of the add-vehicle form; an empty imei leaves exactly one required field
     * blank.
     */
    private static void fill(Activity add, String number, String imei) {
        type(add, R.id.edtCustomerMobileNumber, "5550142");
        type(add, R.id.edtVehicleRegistrationNumber, number);
        type(add, R.id.edtVehicleModel, "Scooter bike");
        type(add, R.id.edtDeviceImeiNumber, imei);
        type(add, R.id.edtDeviceSimNumber, "5550143");
        type(add, R.id.edtOdometerReading, "300");
        type(add, R.id.edtDealerName, "City Motors");
    }

    @Test
    public void pickedVehicleOpensItsLiveMapAndAddVehicleOpens() {
        // Home is opened first so that Global.g_vehicleNos holds the demo vehicle before the list
        // reads it.
        open(HomeActivity.class, logIn("demo", "demo123"));
        Home_LiveStatusActivity list = open(Home_LiveStatusActivity.class);
        ListView vehicles = list.findViewById(R.id.listVehicles);
        // A click at position 0 with no row view; the listener uses only the position.
        vehicles.performItemClick(null, 0, 0);
        assertEquals("KA01AB1234", Global.g_selectedLiveTrackModel.vehicleNo);
        assertEquals(LiveStatus_MapViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(list, R.id.btnAddVehicle);
        assertEquals(Home_AddVehicleActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void addVehicleTakesANewNumberAndRefusesATakenOne() {
        logIn("demo", "demo123");
        Home_AddVehicleActivity add = open(Home_AddVehicleActivity.class);
        fill(add, "KA02CD5678", "867530900000001");
        click(add, R.id.btnAddVehicle);
        assertEquals("Vehicle Add Success!", ShadowToast.getTextOfLatestToast());
        // The same registration number with a different imei, so the refusal is about the number
        // alone.
        fill(add, "KA02CD5678", "867530900000002");
        click(add, R.id.btnAddVehicle);
        assertEquals("The vehicle KA02CD5678 is already registered", ShadowToast.getTextOfLatestToast());
        click(add, R.id.linearHome);
        assertTrue(add.isFinishing());
    }

    @Test
    public void addVehicleEmptyFieldIsToasted() {
        // The stopped server shows that the toast comes from the form's own check, before any
        // request.
        server.stop();
        Home_AddVehicleActivity add = open(Home_AddVehicleActivity.class);
        fill(add, "KA02CD5678", "");
        click(add, R.id.btnAddVehicle);
        assertEquals("Please input device imei number", ShadowToast.getTextOfLatestToast());
    }

    private static void grantLocation() {
        // Both location permissions are granted up front so that the map screen loads as soon as
        // it opens; grantingLocationStartsTheLiveMap leaves them out to test the request path.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Google Maps installed, a last known own position, the demo account logged in and its car picked. */
    private static void prepareMap() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.95);
        here.setLongitude(77.6);
        // A last known GPS position that the screen can read without waiting for an update.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        logIn("demo", "demo123");
        // Set by hand, as a tap on the vehicle list would set it, so the map opens without the
        // list screen.
        Global.g_selectedLiveTrackModel = new LiveTrackModel();
        Global.g_selectedLiveTrackModel.vehicleNo = "KA01AB1234";
    }

    @Test
    public void liveMapShowsTheFixAndFollowsTheNextOne() throws Exception {
        grantLocation();
        prepareMap();
        report("12.9716", "40");
        LiveStatus_MapViewActivity map = open(LiveStatus_MapViewActivity.class);
        assertEquals("KA01AB1234", text(map, R.id.txtAssetName));
        assertEquals("IGNITION ON", text(map, R.id.txtInputStatus));
        assertEquals("40 Km/hour", text(map, R.id.txtSpeed));
        assertEquals("GPS SIGNAL OK - GSM SIGNAL 21", text(map, R.id.txtNetwork));
        assertEquals("MG Road", text(map, R.id.txtLocation));
        // Exactly two markers are expected after the first load.
        assertEquals(2, map.mv.getMarkers().size());

        // Opening the car marker's info window is expected to show a dialog with the odometer at
        // 12000 km and the running-since label of a moving car.
        map.m1.showInfoWindow();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("KA01AB1234", ((TextView) info.findViewById(R.id.txtDialogTitle)).getText().toString());
        assertEquals("12000 km", ((TextView) info.findViewById(R.id.txtOdometerValue)).getText().toString());
        assertEquals("Running Since:", ((TextView) info.findViewById(R.id.txtRunningSinceLabel)).getText().toString());

        // Satellite is expected to give the hybrid map type, and Street the normal one.
        map.radioSatellite.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mv.getMapType());
        map.radioStreet.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mv.getMapType());

        // Ten seconds of looper time pass with no new fix, so any poll in between sees the same
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(1100); // the server stamps fixes to the second of the real clock
        report("12.9816", "40");
        // Twelve more seconds let a poll pick up the second fix, which lies 0.01 degrees further
        // north, and move the marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5 + 7));
        double latitude = map.m1.getPosition().latitude;
        // The bounds lie 0.001 inside each fix (12.9716 + 0.001 and 12.9816 - 0.001), so the
        // marker is expected to be partway along rather than at either end.
        assertTrue("marker at " + latitude, latitude > 12.9726 && latitude < 12.9806);
    }

    @Test
    public void standingCarThatStartsMovingIsRedrawnAtItsNewFix() throws Exception {
        grantLocation();
        prepareMap();
        report("12.9716", "0");
        LiveStatus_MapViewActivity map = open(LiveStatus_MapViewActivity.class);
        Thread.sleep(1100); // the server stamps fixes to the second of the real clock
        report("12.9816", "40");
        // After fifteen seconds, the marker of a car that was standing at speed 0 is expected
        // exactly at the new latitude 12.9816, within 1e-9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(12.9816, map.m1.getPosition().latitude, 1e-9);
    }

    @Test
    public void grantingLocationStartsTheLiveMap() throws Exception {
        // No permission has been granted yet, so the screen is expected to open without loading,
        // and the asset name stays empty.
        prepareMap();
        report("12.9716", "40");
        LiveStatus_MapViewActivity map = open(LiveStatus_MapViewActivity.class);
        assertEquals("", text(map, R.id.txtAssetName));
        grantLocation();
        // Delivers the answer to request code 1 with both permissions granted; they were granted
        // in the shadow first, so later checks pass too.
        map.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals("KA01AB1234", text(map, R.id.txtAssetName));
    }

    @Test
    public void liveMapPollsOnlyWhileInSightAndDropsLocationUpdatesAtClose() throws Exception {
        grantLocation();
        prepareMap();
        report("12.9716", "40");
        // A controller, unlike open, keeps the lifecycle in hand, so the test can pause, stop,
        // restart and destroy the same activity.
        ActivityController<LiveStatus_MapViewActivity> screen = Robolectric.buildActivity(LiveStatus_MapViewActivity.class).setup();
        settle();
        // The screen is stopped before the server goes down. A failed poll returns to
        // SplashActivity, so twenty seconds with no activity started show that no poll ran while
        // the screen was stopped.
        screen.pause().stop();
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(nextStarted());
        screen.restart();
        settle();
        // The poll taken up again fails on the stopped server.
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After destroy, the screen is expected to have removed every location listener it
        // registered.
        screen.pause().stop().destroy();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void emptyTrackReplyIsAParseError() throws Exception {
        grantLocation();
        prepareMap();
        // A one-off HttpServer on a free port that answers every path with status true and an
        // empty response array.
        HttpServer empty = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] reply = "{\"status\":true,\"response\":[]}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        empty.start();
        // Points the app away from the tracker server for this test only; AppTestBase sets it
        // again before the next test.
        Global.SERVER_URL = "http://localhost:" + empty.getAddress().getPort() + "/";
        try {
            open(LiveStatus_MapViewActivity.class);
            // A successful reply with no fix in it is expected to be reported as a parse error.
            assertEquals("JSON Parse Error!", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            empty.stop(0);
        }
    }
}
