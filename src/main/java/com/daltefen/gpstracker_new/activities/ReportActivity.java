/*
 * Acts as a menu of image buttons, each opening a report screen, while the back image closes the
 * menu. onCreate binds the nine images and registers this activity as the click listener of every
 * one. onClick finds the tapped view by reference and starts the matching activity with an
 * explicit intent that carries no extras.
 */
package com.daltefen.gpstracker_new.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.activities.report.Report_Alert_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Daywise_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Engine_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Monthly_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Reoute_Replay_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Speed_Activity;
import com.daltefen.gpstracker_new.activities.report.Report_Trip_Activity;
import com.daltefen.gpstracker_new.netutil.CommonAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActivity extends Activity implements View.OnClickListener{
    /**
     * Each view is matched by identity in onClick, so every one must be bound in onCreate before a
     * click arrives.
     */
    ImageView imgRouteReplay, imgHistory, imgEngine, imgTrip, imgDaywise, imgMonthly, imgSpeed, imgReportAlert, imgBack;
    private CommonAsyncTask mAsyncTask = null;
    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_main);

        imgRouteReplay = (ImageView)findViewById(R.id.imgRouteReplay);
        imgHistory = (ImageView)findViewById(R.id.imgHistory);
        imgEngine = (ImageView)findViewById(R.id.imgEngine);
        imgTrip = (ImageView)findViewById(R.id.imgTrip);
        imgDaywise = (ImageView)findViewById(R.id.imgDaywise);
        imgMonthly = (ImageView)findViewById(R.id.imgMonthly);
        imgSpeed = (ImageView)findViewById(R.id.imgSpeed);
        imgReportAlert = (ImageView)findViewById(R.id.imgReportAlert);
        imgBack = (ImageView)findViewById(R.id.imgBack);

        // All nine images share this single listener; without a registration here a view would
        // never reach onClick.
        imgRouteReplay.setOnClickListener(this);
        imgHistory.setOnClickListener(this);
        imgEngine.setOnClickListener(this);
        imgTrip.setOnClickListener(this);
        imgDaywise.setOnClickListener(this);
        imgMonthly.setOnClickListener(this);
        imgSpeed.setOnClickListener(this);
        imgReportAlert.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        setFont();
    }

    public void setFont(){
        Typeface typeFt72 = Typeface.createFromAsset(getAssets(), "ft.ttf");
        Typeface typeQuicksand = Typeface.createFromAsset(getAssets(), "quicksand_regular.otf");
        Typeface typeRobotRegular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

    }

    @Override
    public void onClick(View v) {
        if(v == imgRouteReplay){
            Intent intent =  new Intent(ReportActivity.this, Report_Reoute_Replay_Activity.class);
            startActivity(intent);
        }else if(v == imgHistory){
            // The history image opens BaseActivity rather than a class from the report package.
            Intent intent =  new Intent(ReportActivity.this, BaseActivity.class);
            startActivity(intent);
        }else if(v == imgEngine){
            Intent intent =  new Intent(ReportActivity.this, Report_Engine_Activity.class);
            startActivity(intent);
        }else if(v == imgTrip){
            Intent intent =  new Intent(ReportActivity.this, Report_Trip_Activity.class);
            startActivity(intent);
        }else if(v == imgDaywise){
            Intent intent =  new Intent(ReportActivity.this, Report_Daywise_Activity.class);
            startActivity(intent);
        }else if(v == imgMonthly){
            Intent intent =  new Intent(ReportActivity.this, Report_Monthly_Activity.class);
            startActivity(intent);
        }else if(v == imgSpeed){
            Intent intent =  new Intent(ReportActivity.this, Report_Speed_Activity.class);
            startActivity(intent);
        }else if(v == imgReportAlert){
            Intent intent =  new Intent(ReportActivity.this, Report_Alert_Activity.class);
            startActivity(intent);
        }else if(v == imgBack){
            // Closes this menu, which returns to whatever activity lies below it on the back
            // stack.
            finish();
        }
    }
}
