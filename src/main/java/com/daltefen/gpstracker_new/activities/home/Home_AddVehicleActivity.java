/*
 * Shows a form for registering a vehicle with its tracking device, then sends it to the server.
 * Tapping the add button checks that all seven fields have text, in a fixed order. Then
 * callAddVehicle runs a CommonAsyncTask: its work step posts the stored username and password with
 * the field values to add_vehicle.php and keeps the parsed reply in objRes. Its finish step
 * reports the outcome, and on any failure it also restarts SplashActivity. Tapping the home area
 * simply closes the screen.
 */
package com.daltefen.gpstracker_new.activities.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.activities.SplashActivity;
import com.daltefen.gpstracker_new.model.Global;
import com.daltefen.gpstracker_new.netutil.CommonAsyncTask;
import com.daltefen.gpstracker_new.netutil.WebServiceClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_AddVehicleActivity extends Activity implements View.OnClickListener{
    TextView txtHome, txtScreenTitle;
    LinearLayout linearHome;

    /**
     * Read both by the empty-field checks in onClick and, at send time, by the request body.
     */
    EditText edtCustomerMobileNumber, edtVehicleRegistrationNumber, edtVehicleModel, edtDeviceImeiNumber, edtDeviceSimNumber, edtOdometerReading, edtDealerName;
    Button btnAddVehicle;

    private CommonAsyncTask mAsyncTask = null;
    /**
     * Set by onTaskExecuting and read by onTaskFinish of the same task.
     */
    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);

        linearHome = (LinearLayout)findViewById(R.id.linearHome);
        txtHome = (TextView)findViewById(R.id.txtHome);
        txtScreenTitle = (TextView)findViewById(R.id.txtScreenTitle);

        edtCustomerMobileNumber = (EditText)findViewById(R.id.edtCustomerMobileNumber);
        edtVehicleRegistrationNumber = (EditText)findViewById(R.id.edtVehicleRegistrationNumber);
        edtVehicleModel = (EditText)findViewById(R.id.edtVehicleModel);
        edtDeviceImeiNumber = (EditText)findViewById(R.id.edtDeviceImeiNumber);
        edtDeviceSimNumber = (EditText)findViewById(R.id.edtDeviceSimNumber);
        edtOdometerReading = (EditText) findViewById(R.id.edtOdometerReading);
        edtDealerName = (EditText)findViewById(R.id.edtDealerName);
        btnAddVehicle = (Button)findViewById(R.id.btnAddVehicle);

        // Only the home area and the add button get listeners; the two text views are bound but
        // not clickable here.
        linearHome.setOnClickListener(this);
        btnAddVehicle.setOnClickListener(this);

        setFont();
    }

    public void setFont(){
        Typeface typeFt72 = Typeface.createFromAsset(getAssets(), "ft.ttf");
        Typeface typeQuicksand = Typeface.createFromAsset(getAssets(), "quicksand_regular.otf");
        Typeface typeRobotRegular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

    }

    public void callAddVehicle(){
        // Returns true only when the reply parses as JSON; any exception, including a non-JSON
        // reply, becomes false.
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {
                    List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    postParameters.add(new BasicNameValuePair("username", Global.spGlobal.getString("username", "")));
                    postParameters.add(new BasicNameValuePair("password", Global.spGlobal.getString("password", "")));
                    postParameters.add(new BasicNameValuePair("vehicle_number", edtVehicleRegistrationNumber.getText().toString()));
                    postParameters.add(new BasicNameValuePair("vehicle_model", edtVehicleModel.getText().toString()));
                    postParameters.add(new BasicNameValuePair("cust_mobno", edtCustomerMobileNumber.getText().toString()));
                    postParameters.add(new BasicNameValuePair("imei_number", edtDeviceImeiNumber.getText().toString()));
                    postParameters.add(new BasicNameValuePair("sim_number", edtDeviceSimNumber.getText().toString()));
                    postParameters.add(new BasicNameValuePair("odometer_reading", edtOdometerReading.getText().toString()));
                    postParameters.add(new BasicNameValuePair("dealer_name", edtDealerName.getText().toString()));

                    MultipartBody.Builder buildernext = new MultipartBody.Builder();
                    buildernext.setType(MultipartBody.FORM);
                    // The username and password come from Global.spGlobal, with an empty string
                    // when a key is absent, and are sent beside the form values.
                    buildernext.addFormDataPart("username", Global.spGlobal.getString("username", ""));
                    buildernext.addFormDataPart("password", Global.spGlobal.getString("password", ""));
                    buildernext.addFormDataPart("vehicle_number", edtVehicleRegistrationNumber.getText().toString());
                    buildernext.addFormDataPart("vehicle_model", edtVehicleModel.getText().toString());
                    buildernext.addFormDataPart("cust_mobno", edtCustomerMobileNumber.getText().toString());
                    buildernext.addFormDataPart("imei_number", edtDeviceImeiNumber.getText().toString());
                    buildernext.addFormDataPart("sim_number", edtDeviceSimNumber.getText().toString());
                    buildernext.addFormDataPart("odometer_reading", edtOdometerReading.getText().toString());
                    buildernext.addFormDataPart("dealer_name", edtDealerName.getText().toString());

                    RequestBody requestBody = buildernext.build();

                    WebServiceClient wsClient = new WebServiceClient(Home_AddVehicleActivity.this);

                    // The reply is parsed straight into objRes; invalid JSON throws and is caught
                    // below.
                    objRes = new JSONObject(wsClient.sendDataToServerNew(Global.SERVER_URL + "add_vehicle.php", requestBody));

                    if(objRes != null){
                        return true;
                    }else{
                        return false;
                    }

                }catch(Exception e){
                    return false;
                }
            }

            @Override
            public void onTaskFinish(Boolean result) {
                if(result){
                    try {
                        // Here status is read at the top level of the reply, not under a
                        // "response" object. A missing or non-boolean status throws JSONException
                        // and shows the parse-error toast.
                        if(objRes.getBoolean("status")){
                            // On success a fixed toast is shown, but the screen stays open with
                            // its fields still filled, so another tap sends the same vehicle
                            // again.
                            Toast.makeText(Home_AddVehicleActivity.this, "Vehicle Add Success!", Toast.LENGTH_LONG).show();
                        }else{
                            // On a refusal the server's msg is toasted; optString yields an empty
                            // string if msg is absent.
                            Toast.makeText(Home_AddVehicleActivity.this, objRes.optString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(Home_AddVehicleActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(Home_AddVehicleActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();

                    // After a failed request the app returns to SplashActivity. With
                    // FLAG_ACTIVITY_CLEAR_TOP, if a SplashActivity instance already exists in the
                    // task, the activities above it, this one included, are removed. Otherwise a
                    // new instance is started on top.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            }
        });
        // Each valid tap creates and starts a new task.
        mAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Finishing drops this form and returns to the previous screen; no request is made.
        if(v == linearHome){
            finish();
        }else if(v == btnAddVehicle){
            // The checks stop at the first empty field; for example, if everything but the dealer
            // name is filled, only "Please input dealer name" shows and nothing is sent. Editable
            // length is measured directly, so text made only of spaces passes.
            if(edtCustomerMobileNumber.getText().length() == 0){
                Toast.makeText(this, "Please input customer mobile number", Toast.LENGTH_SHORT).show();
            }else if(edtVehicleRegistrationNumber.getText().length() == 0){
                Toast.makeText(this, "Please input vehicle registration number", Toast.LENGTH_SHORT).show();
            }else if(edtVehicleModel.getText().length() == 0){
                Toast.makeText(this, "Please input vehicle model", Toast.LENGTH_SHORT).show();
            }else if(edtDeviceImeiNumber.getText().length() == 0){
                Toast.makeText(this, "Please input device imei number", Toast.LENGTH_SHORT).show();
            }else if(edtDeviceSimNumber.getText().length() == 0){
                Toast.makeText(this, "Please input device sim number", Toast.LENGTH_SHORT).show();
            }else if(edtOdometerReading.getText().length() == 0){
                Toast.makeText(this, "Please input Odometer Reading", Toast.LENGTH_SHORT).show();
            }else if(edtDealerName.getText().length() == 0){
                Toast.makeText(this, "Please input dealer name", Toast.LENGTH_SHORT).show();
            }else{
                callAddVehicle();
            }
        }
    }
}
