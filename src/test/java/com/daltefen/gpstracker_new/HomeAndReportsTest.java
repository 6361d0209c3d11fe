/*
 * Checks HomeActivity and ReportActivity against the test server. Home loads the account's
 * vehicles into Global.g_vehicleNos and shows the welcome text from login, and a failed load sends
 * the app back to SplashActivity. Every image on both screens starts its own screen, which shows
 * its manifest label as its title and closes from its Home strip.
 */
package com.daltefen.gpstracker_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.daltefen.gpstracker_new.activities.BaseActivity;
import com.daltefen.gpstracker_new.activities.HomeActivity;
import com.daltefen.gpstracker_new.activities.ReportActivity;
import com.daltefen.gpstracker_new.activities.SplashActivity;
import com.daltefen.gpstracker_new.activities.home.Home_BalanceActivity;
import com.daltefen.gpstracker_new.activities.home.Home_ComplaintActivity;
import com.daltefen.gpstracker_new.activities.home.Home_LiveStatusActivity;
import com.daltefen.gpstracker_new.activities.home.Home_MapViewActivity;
import com.daltefen.gpstracker_new.activities.home.Home_NotificationActivity;
import com.daltefen.gpstracker_new.activities.home.Home_SettingsActivity;
import com.daltefen.gpstracker_new.activities.home.Home_StartStopActivity;
import com.daltefen.gpstracker_new.activities.report.Report_Alert_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Daywise_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Engine_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Monthly_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Reoute_Replay_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Speed_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Trip_Activity;
import com.daltefen.gpstracker_new.model.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HomeAndReportsTest extends AppTestBase {

    private HomeActivity home() {
        // Opens Home with the very intent the login started, so it carries the welcome text the
        // server returned.
        return open(HomeActivity.class, logIn("demo", "demo123"));
    }

    @Test
    public void homeLoadsVehiclesThenShowsWelcome() {
        home();
        // The demo account is expected to have exactly one vehicle.
        assertEquals(Arrays.asList("KA01AB1234"), Global.g_vehicleNos);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Welcome, Demo User!", ((TextView) dialog.findViewById(R.id.txtAlertMessage)).getText().toString());
        dialog.findViewById(R.id.imgCancel).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void accountWithoutVehiclesIsTold() {
        // Writes the barred account's credentials straight into the preferences instead of logging
        // in, then opens Home with a plain intent; the test relies on Home loading vehicles with
        // the stored credentials and toasting when the list is empty.
        Global.edGlobal.putString("username", "barred").putString("password", "barred123").commit();
        open(HomeActivity.class);
        assertEquals("There is no Vehicle No", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerReturnsToSplash() {
        HomeActivity home = home();
        // With the server stopped, the second vehicle load fails at the network.
        server.stop();
        // callVehicleNo is called directly to repeat the load that home() already ran once; settle
        // then delivers the failure.
        home.callVehicleNo();
        settle();
        assertEquals("Error Please Try Again", ShadowToast.getTextOfLatestToast());
        Intent back = nextStarted();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void homeImagesOpenTheirTitledScreens() throws Exception {
        HomeActivity home = home();
        // The two arrays pair up by index, image i with screen i, so they must keep the same
        // length and order.
        int[] images = {R.id.imgLiveStatus, R.id.imgViewMap, R.id.imgAlerts, R.id.imgCompliant, R.id.imgSetting, R.id.imgStartStop, R.id.imgBalance};
        Class<?>[] screens = {Home_LiveStatusActivity.class, Home_MapViewActivity.class, Home_NotificationActivity.class,
                Home_ComplaintActivity.class, Home_SettingsActivity.class, Home_StartStopActivity.class, Home_BalanceActivity.class};
        for (int i = 0; i < images.length; i++) {
            checkTitledScreen(home, images[i], screens[i]);
        }
        // Reports and Exit are checked outside the loop: the back image closes Reports, and the
        // exit image finishes Home.
        click(home, R.id.imgReport);
        ReportActivity reports = open(ReportActivity.class, nextStarted());
        click(reports, R.id.imgBack);
        assertTrue(reports.isFinishing());
        click(home, R.id.imgExit);
        assertTrue(home.isFinishing());
    }

    @Test
    public void reportImagesOpenTheirTitledScreens() throws Exception {
        // Opened with a plain intent and no login.
        ReportActivity reports = open(ReportActivity.class);
        int[] images = {R.id.imgRouteReplay, R.id.imgHistory, R.id.imgEngine, R.id.imgTrip, R.id.imgDaywise, R.id.imgMonthly, R.id.imgSpeed, R.id.imgReportAlert};
        // The history image opens BaseActivity itself, the only image here with no subclass of its
        // own.
        Class<?>[] screens = {Report_Reoute_Replay_Activity.class, BaseActivity.class, Report_Engine_Activity.class, Report_Trip_Activity.class,
                Report_Daywise_Activity.class, Report_Monthly_Activity.class, Report_Speed_Activity.class, Report_Alert_Activity.class};
        for (int i = 0; i < images.length; i++) {
            checkTitledScreen(reports, images[i], screens[i]);
        }
    }

    /** The image opens the screen, which shows its manifest label as its title and closes on Home. */
    @SuppressWarnings("unchecked")
    private void checkTitledScreen(Activity from, int image, Class<?> screen) throws PackageManager.NameNotFoundException {
        click(from, image);
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The cast only satisfies the Class<T> bound of open; screen may be any Activity subclass.
        Activity opened = open((Class<Activity>) screen, intent);
        // loadLabel resolves the component's label the way the framework does for an activity's
        // title, falling back to the application label when the activity has none.
        ActivityInfo info = opened.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertEquals(info.loadLabel(opened.getPackageManager()).toString(),
                ((TextView) opened.findViewById(R.id.txtScreenTitle)).getText().toString());
        // Every titled screen is expected to finish when its linearHome strip is clicked.
        click(opened, R.id.linearHome);
        assertTrue(opened.isFinishing());
    }
}
