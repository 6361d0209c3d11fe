/*
 * Shows the activity_blocked screen, binds its texts and balance button, and styles them with
 * three typefaces loaded from the assets. Because setFont dereferences every bound view, it has to
 * run after all the findViewById calls in onCreate. callLogin repeats BaseActivity's
 * get_server_list.php request through CommonAsyncTask. It stores the reply in objRes for
 * onTaskFinish, and on failure it toasts and returns the user to SplashActivity.
 */
package com.daltefen.gpstracker_new.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class BlockActivity extends Activity implements View.OnClickListener {

    /**
     * Defining all layout items
     */

    TextView txtServiceBarred;
    TextView txtSiteAddress;
    TextView txtDescription1;
    TextView txtDescription2;
    TextView txtPhone1;
    TextView txtPhone2;
    /**
     * Bound to the view with ID btnViewBalance; clicks on it are routed to onClick.
     */
    Button btnViewBalacne;

    /**
     * Defining Global Variables
     */
    private String strRes;
    /**
     * Holds the task most recently started by callLogin.
     */
    private CommonAsyncTask mAsyncTask = null;
    /**
     * Set in onTaskExecuting and read in onTaskFinish.
     */
    private JSONObject objRes;
    private JSONArray objResArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);

        txtServiceBarred = (TextView) findViewById(R.id.txtServiceBarred);
        txtSiteAddress = (TextView) findViewById(R.id.txtSiteAddress);
        txtDescription1 = (TextView) findViewById(R.id.txtDescription1);
        txtDescription2 = (TextView) findViewById(R.id.txtDescription2);
        txtPhone1 = (TextView) findViewById(R.id.txtPhone1);
        txtPhone2 = (TextView) findViewById(R.id.txtPhone2);
        btnViewBalacne = (Button) findViewById(R.id.btnViewBalance);

        // This call must stay after the findViewById calls, because setFont uses each of those
        // views and would throw a NullPointerException otherwise.
        setFont();

        btnViewBalacne.setOnClickListener(this);

    }

    public void setFont(){
        Typeface typeFt72 = Typeface.createFromAsset(getAssets(),"ft.ttf");
        Typeface typeQuicksand = Typeface.createFromAsset(getAssets(),"quicksand_regular.otf");
        Typeface typeRobotRegular = Typeface.createFromAsset(getAssets(),"roboto_regular.ttf");

        // The descriptions and phone numbers use ft.ttf, the site address uses roboto_regular, and
        // the button uses quicksand_regular; txtServiceBarred keeps the layout's font.
        txtDescription1.setTypeface(typeFt72);
        txtDescription2.setTypeface(typeFt72);
        txtPhone1.setTypeface(typeFt72);
        txtPhone2.setTypeface(typeFt72);
        txtSiteAddress.setTypeface(typeRobotRegular);
        btnViewBalacne.setTypeface(typeQuicksand);

    }

    /**
     * Posts the form field app_name "phoenix" to get_server_list.php in the background and handles
     * the JSON reply in onTaskFinish.
     */
    public void callLogin(){
        mAsyncTask = new CommonAsyncTask(BlockActivity.this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                boolean isSuccessful = true;

                try {
                    WebServiceClient wsClient = new WebServiceClient(BlockActivity.this);

                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("app_name", "phoenix")
                            .build();

                    // Invalid JSON in the reply throws here, and the catch below turns that into a
                    // failed result.
                    objRes = new JSONObject(wsClient.sendDataToServerNew("get_server_list.php", formBody));

                    if (objRes == null)
                        isSuccessful = false;
                } catch (Exception e) {
                    // Any exception, from the network or from parsing, sends onTaskFinish to the
                    // toast-and-splash path.
                    isSuccessful = false;
                }

                return isSuccessful;
            }

            @Override
            public void onTaskFinish(Boolean isSuccessful) {
                if (isSuccessful) {
                    try {
                        // If the reply lacks an integer "status", a JSONException is thrown and
                        // the parse-error toast is shown.
                        int status = objRes.getInt("status");
                        if (status == 1) {
                            // The "server" array is read only when status equals 1.
                            objResArray = objRes.getJSONArray("server");

                            if (objResArray.length() > 0) {
                                for (int i = 0; i < objResArray.length(); i++) {


                                }
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(BlockActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(BlockActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();

                    // On failure the user is returned to SplashActivity; CLEAR_TOP closes any
                    // activities above it if it is already in the task.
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
        // The clicked view is matched by identity against the balance button.
        if(v == btnViewBalacne){
        }
    }
}
