/*
 * Shows the home menu of nine image buttons, each opening another screen, and on creation loads
 * the user's vehicle numbers from the server. callVehicleNo posts the username and password stored
 * in Global.spGlobal to vehicle.php through a CommonAsyncTask. The background step parses the
 * reply into objRes, and the finish step copies the vehicle numbers into Global.g_vehicleNos and
 * then shows the login message passed in the "msg" extra. If the request fails, the user is sent
 * back to SplashActivity. The response fields are shared between the two task callbacks and are
 * not read anywhere else.
 */
package com.daltefen.gpstracker_new.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.activities.home.Home_BalanceActivity;
import com.daltefen.gpstracker_new.activities.home.Home_ComplaintActivity;
import com.daltefen.gpstracker_new.activities.home.Home_LiveStatusActivity;
import com.daltefen.gpstracker_new.activities.home.Home_MapViewActivity;
import com.daltefen.gpstracker_new.activities.home.Home_NotificationActivity;
import com.daltefen.gpstracker_new.activities.home.Home_SettingsActivity;
import com.daltefen.gpstracker_new.activities.home.Home_StartStopActivity;
import com.daltefen.gpstracker_new.model.Global;
import com.daltefen.gpstracker_new.netutil.CommonAsyncTask;
import com.daltefen.gpstracker_new.netutil.WebServiceClient;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener {

    /**
     * onClick compares views by reference, so each field must hold the exact view found in
     * onCreate.
     */
    ImageView      imgLiveStatus, imgViewOnMap, imgReports, imgAlerts, imgComplaint, imgSettings, imgStartStop, imgACBalance, imgExit;

    /**
     * strRes, objRes and objResArray carry the server reply from onTaskExecuting to onTaskFinish
     * in callVehicleNo.
     */
    private String strRes;
    private JSONObject objRes;
    private JSONArray  objResArray;
    /**
     * Holds the most recent vehicle request; each call to callVehicleNo replaces it.
     */
    private CommonAsyncTask mAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        imgLiveStatus = (ImageView) findViewById(R.id.imgLiveStatus);
        imgViewOnMap  = (ImageView)findViewById(R.id.imgViewMap);
        imgReports    = (ImageView)findViewById(R.id.imgReport);
        imgAlerts     = (ImageView)findViewById(R.id.imgAlerts);
        imgComplaint  = (ImageView)findViewById(R.id.imgCompliant);
        imgSettings   = (ImageView)findViewById(R.id.imgSetting);
        imgStartStop  = (ImageView)findViewById(R.id.imgStartStop);
        imgACBalance  = (ImageView)findViewById(R.id.imgBalance);
        imgExit       = (ImageView)findViewById(R.id.imgExit);

        // All nine views share this activity as their listener, so onClick tells them apart only
        // by identity.
        imgLiveStatus.setOnClickListener(this);
        imgViewOnMap.setOnClickListener(this);
        imgReports.setOnClickListener(this);
        imgAlerts.setOnClickListener(this);
        imgComplaint.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
        imgStartStop.setOnClickListener(this);
        imgACBalance.setOnClickListener(this);
        imgExit.setOnClickListener(this);

        setFont();

        // Runs on every onCreate, so a recreated activity, for example after a rotation, fetches
        // the list again.
        callVehicleNo();

    }

    public void setFont(){
        Typeface typeFt72        = Typeface.createFromAsset(getAssets(), "ft.ttf");
        Typeface typeQuickRegular   = Typeface.createFromAsset(getAssets(),"quicksand_regular.otf");
        Typeface typeRobotRegular   = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
    }

    public void callVehicleNo() {
        mAsyncTask = new CommonAsyncTask(HomeActivity.this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {
                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    // These values are written by LoginActivity after a successful login; if none
                    // are stored, empty strings are sent.
                    postParameters.add(new BasicNameValuePair("username", Global.spGlobal.getString("username","")));
                    postParameters.add(new BasicNameValuePair("password",Global.spGlobal.getString("password","")));

                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username",""))
                            .addFormDataPart("password", Global.spGlobal.getString("password",""))
                            .build();

                    WebServiceClient wsClient = new WebServiceClient(HomeActivity.this);
                    // The file name is appended directly, so Global.SERVER_URL must end with a
                    // path separator.
                    strRes = wsClient.sendDataToServerNew(Global.SERVER_URL + "vehicle.php", requestBody);
                    // A network failure or a non-JSON reply throws here and is caught below, which
                    // turns it into a false result.
                    objRes = new JSONObject(strRes);

                    if (objRes == null)
                        return false;
                } catch (Exception e) {
                    return false;
                }

                return true;
            }

            @Override
            public void onTaskFinish(Boolean result) {
                if (result) {
                    try {
                        // A missing or non-boolean "status" throws JSONException, which is
                        // reported by the parse-error toast.
                        if (objRes.getBoolean("status")) {
                            objResArray = objRes.getJSONArray("response");
                            // The list is cleared before refilling so repeated loads do not pile
                            // up; a response array of two entries leaves exactly two numbers.
                            Global.g_vehicleNos.clear();

                            for (int i = 0; i < objResArray.length(); i++) {
                                // Every element must be an object with key "a"; a missing key
                                // throws partway through and leaves the list only partly filled.
                                String vehicleNo = objResArray.getJSONObject(i).getString("a");
                                Global.g_vehicleNos.add(vehicleNo);
                            }

                            // The login message is shown only after the vehicles load
                            // successfully; a false status skips it.
                            showAlert();

                        } else {
                            Toast.makeText(HomeActivity.this, "There is no Vehicle No", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(HomeActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(HomeActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    // If SplashActivity is already in the back stack, the activities above it,
                    // including this one, are finished; otherwise a new instance starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        mAsyncTask.execute();
    }

    private void showAlert()
    {
        // LoginActivity sets this from the server's msg with optString, so an absent message
        // arrives as an empty string.
        String msg = getIntent().getStringExtra("msg");

        // The extra is null when this activity is started without it; both null and empty mean
        // there is nothing to show.
        if(msg==null || msg.length() == 0){
            return;
        }
        final Dialog dialog = new Dialog(this);
        // This must come before setContentView, because window features cannot be requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setTitle("");
        // A touch outside does not close the dialog; the cancel image or the back key does.
        dialog.setCanceledOnTouchOutside(false);

        TextView txtAlertMessage = (TextView)dialog.findViewById(R.id.txtAlertMessage);
        ImageView imgCancel = (ImageView)dialog.findViewById(R.id.imgCancel);

        txtAlertMessage.setText(msg);

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if(v == imgLiveStatus){
            Intent intent = new Intent(this, Home_LiveStatusActivity.class);
            startActivity(intent);
        }else if(v == imgViewOnMap){
            Intent intent = new Intent(this, Home_MapViewActivity.class);
            startActivity(intent);
        }else if(v == imgReports){
            Intent intent = new Intent(this, ReportActivity.class);
            startActivity(intent);
        }else if(v == imgAlerts){
            Intent intent = new Intent(this, Home_NotificationActivity.class);
            startActivity(intent);
        }else if(v == imgComplaint){
            Intent intent = new Intent(this, Home_ComplaintActivity.class);
            startActivity(intent);
        }else if(v == imgSettings){
            Intent intent = new Intent(this, Home_SettingsActivity.class);
            startActivity(intent);
        }else if(v == imgStartStop){
            Intent intent = new Intent(this, Home_StartStopActivity.class);
            startActivity(intent);
        }else if(v == imgACBalance){
            Intent intent = new Intent(this, Home_BalanceActivity.class);
            startActivity(intent);
        }else if(v == imgExit){
            // Only this activity is closed; anything below it in the back stack stays.
            finish();
        }

    }
}
