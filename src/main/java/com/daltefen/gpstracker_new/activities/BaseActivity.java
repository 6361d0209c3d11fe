/*
 * Shows the report_history layout, with a screen title taken from the activity's label and a home
 * row that closes the screen when tapped. callLogin posts app_name "phoenix" to
 * get_server_list.php through CommonAsyncTask. onTaskExecuting stores the parsed reply in objRes,
 * and onTaskFinish reads it from there. If the request or parsing fails, the user gets a toast and
 * is sent back to SplashActivity.
 */
package com.daltefen.gpstracker_new.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.netutil.CommonAsyncTask;
import com.daltefen.gpstracker_new.netutil.WebServiceClient;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base screen that inflates report_history and binds the header views. Other screens repeat its
 * setFont/callLogin pattern.
 */
public class BaseActivity extends Activity implements View.OnClickListener{

    /**
     * Defining all layout items
     */
    LinearLayout linearHome;
    TextView txtScreenTitle;
    TextView txtHome;

    /**
     * Defining Global Variables
     */
    private String strRes;
    /**
     * Replaced by a new task on each callLogin call.
     */
    private CommonAsyncTask mAsyncTask = null;
    /**
     * Carries the parsed reply from onTaskExecuting to onTaskFinish.
     */
    private JSONObject objRes;
    private JSONArray objResArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_history);
        linearHome = (LinearLayout) findViewById(R.id.linearHome);
        txtHome  = (TextView) findViewById(R.id.txtHome);
        txtScreenTitle = (TextView) findViewById(R.id.txtScreenTitle);

        // getTitle() returns the activity's label, so each screen shows its own title in the
        // header.
        txtScreenTitle.setText(getTitle());
        linearHome.setOnClickListener(this);

        setFont();
    }

    public void setFont(){
        Typeface typeFt72 = Typeface.createFromAsset(getAssets(),"ft.ttf");
        Typeface typeQuicksand = Typeface.createFromAsset(getAssets(),"quicksand_regular.otf");
        Typeface typeRobotRegular = Typeface.createFromAsset(getAssets(),"roboto_regular.ttf");

    }

    public void callLogin(){
        mAsyncTask = new CommonAsyncTask(BaseActivity.this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                boolean isSuccessful = true;

                try {
                    WebServiceClient wsClient = new WebServiceClient(BaseActivity.this);

                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("app_name", "phoenix")
                            .build();

                    // A reply that is not valid JSON makes the constructor throw, and the catch
                    // below marks the call as failed.
                    objRes = new JSONObject(wsClient.sendDataToServerNew("get_server_list.php", formBody));

                    if (objRes == null)
                        isSuccessful = false;
                } catch (Exception e) {
                    // Any exception, whether from the network or from parsing, leads onTaskFinish
                    // into the error path.
                    isSuccessful = false;
                }

                return isSuccessful;
            }

            @Override
            public void onTaskFinish(Boolean isSuccessful) {
                if (isSuccessful) {
                    try {
                        // A missing or non-integer "status" throws JSONException and shows the
                        // parse-error toast.
                        int status = objRes.getInt("status");
                        if (status == 1) {
                            // The "server" array is read only when status is 1; any other status
                            // ends the callback silently.
                            objResArray = objRes.getJSONArray("server");

                            if (objResArray.length() > 0) {
                                for (int i = 0; i < objResArray.length(); i++) {


                                }
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(BaseActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(BaseActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();

                    // Sends the user back to the splash screen after a failed request; CLEAR_TOP
                    // removes any activities above SplashActivity if it is still in the task.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        mAsyncTask.execute();
    }


    @Override
    public void onClick(View v) {
        // The clicked view is compared by identity with the bound home row.
        if(v == linearHome){
            finish();
        }
    }

    public void Login(){

    }

}
