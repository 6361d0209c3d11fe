/*
 * Collects a username and password, can remember them, and logs in against login.php. onCreate
 * wires the views, restores or clears the saved credentials depending on the "rememberme" flag,
 * initializes Firebase, and stores the push token in Global.gcmID when Google Play services are
 * available. Login checks the fields and calls callLogin, which posts the credentials, a device
 * identifier, the token, the app version and the OS from a background task. On success it saves
 * the credentials to shared preferences and opens HomeActivity with the server's message. A
 * "Blocked" reply opens BlockActivity; any other refusal shows the server's message as a toast.
 */
package com.daltefen.gpstracker_new.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.model.Global;
import com.daltefen.gpstracker_new.netutil.CommonAsyncTask;
import com.daltefen.gpstracker_new.netutil.WebServiceClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * All of these views are looked up once in onCreate and used by setFont, Login, callLogin and
     * onClick.
     */
    TextView   txtSignIn, txtSiteAddress, txtForgotPassword;
    EditText   edtUsername, edtPassword;
    CheckBox   chkRememberMe;
    Button     btnLogin, btnRegister;

    /**
     * strRes, objRes and objResArray carry the reply between the two callLogin callbacks;
     * onTaskFinish replaces objRes with its nested "response" object.
     */
    private String strRes;
    private JSONObject objRes;
    private JSONArray objResArray;
    private CommonAsyncTask mAsyncTask = null;
    /**
     * This request code is passed to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtSignIn = (TextView)findViewById(R.id.txtSignIn);
        txtSiteAddress = (TextView)findViewById(R.id.txtSiteAddress);
        edtUsername    = (EditText)findViewById(R.id.edtUsername);
        edtPassword    = (EditText)findViewById(R.id.edtPassword);
        chkRememberMe  = (CheckBox)findViewById(R.id.chkRememberMe);
        txtForgotPassword = (TextView)findViewById(R.id.txtForgotPassword);

        btnLogin    = (Button)findViewById(R.id.btnLogin);
        btnRegister = (Button)findViewById(R.id.btnRegister);

        chkRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The flag is committed as soon as the box changes, so it persists even if the
                // login never succeeds. Because this listener is registered before onCreate calls
                // setChecked(true), restoring a remembered login fires it and writes true again.
                if (isChecked) {
                    Global.edGlobal.putBoolean("rememberme", true);
                    Global.edGlobal.commit();
                } else {
                    Global.edGlobal.putBoolean("rememberme", false);
                    Global.edGlobal.commit();
                }
            }
        });

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);

        setFont();

        //Restore the saved credentials when Remember Me is on
        if(Global.spGlobal.getBoolean("rememberme", false)){
            edtUsername.setText(Global.spGlobal.getString("username", ""));
            edtPassword.setText(Global.spGlobal.getString("password", ""));
            chkRememberMe.setChecked(true);
        }else{
            // The last session needed the password for its requests; it is not kept past it.
            Global.edGlobal.remove("password").commit();
            chkRememberMe.setChecked(false);
        }

        // Firebase must be initialized before FirebaseInstanceId is used just below.
        FirebaseApp.initializeApp(this);

        // Without Play services no token is fetched here and Global.gcmID keeps its earlier value,
        // which Login then tries to fill.
        if(checkPlayServices()){
            // getToken can return null while no token has been generated yet.
            Global.gcmID = FirebaseInstanceId.getInstance().getToken();
        }
    }

    public void setFont(){
        Typeface typeFt72        = Typeface.createFromAsset(getAssets(), "ft.ttf");
        Typeface typeQuickRegular   = Typeface.createFromAsset(getAssets(),"quicksand_regular.otf");
        Typeface typeRobotRegular   = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

        txtSignIn.setTypeface(typeFt72);
        txtSiteAddress.setTypeface(typeRobotRegular);
        txtForgotPassword.setTypeface(typeRobotRegular);
        chkRememberMe.setTypeface(typeRobotRegular);

        edtUsername.setTypeface(typeRobotRegular);
        edtPassword.setTypeface(typeRobotRegular);

    }

    private String getVersionNumber(){
        // This value is returned when the package lookup fails.
        String versionNumber = "Unkown";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumber = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return versionNumber;
    }

    public void callLogin(){

        mAsyncTask = new CommonAsyncTask(LoginActivity.this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {
                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    postParameters.add(new BasicNameValuePair("username", edtUsername.getText().toString()));
                    postParameters.add(new BasicNameValuePair("password",edtPassword.getText().toString()));
                    // This sends whatever getDeviceInformation produces: the Android ID, a
                    // fallback identifier, or an empty string while permission is pending.
                    postParameters.add(new BasicNameValuePair("imei", getDeviceInformation()));
                    postParameters.add(new BasicNameValuePair("gcmid", Global.gcmID));
                    postParameters.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
                    postParameters.add(new BasicNameValuePair("version", getVersionNumber()));
                    postParameters.add(new BasicNameValuePair("os", "android"));

                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username",edtUsername.getText().toString())
                            .addFormDataPart("password",edtPassword.getText().toString())
                            .addFormDataPart("imei", getDeviceInformation())
                            .addFormDataPart("gcmid", Global.gcmID)
                            .addFormDataPart("appid", "YOUR_APP_ID")
                            .addFormDataPart("version", getVersionNumber())
                            .addFormDataPart("os", "android")
                            .build();

                    WebServiceClient wsClient = new WebServiceClient(LoginActivity.this);
                    // As in HomeActivity, the file name is appended directly to Global.SERVER_URL.
                    strRes = wsClient.sendDataToServerNew(Global.SERVER_URL + "login.php", requestBody);
                    objRes = new JSONObject(strRes);

                    if (objRes == null)
                        return false;
                } catch (Exception e) {
                    // Any network or parse failure ends here and shows the generic retry toast.
                    return false;
                }

                return true;
            }

            @Override
            public void onTaskFinish(Boolean result) {
                if (result) {
                    try {
                        // The status and message are nested in a "response" object, so objRes is
                        // replaced by that object before either is read.
                        objRes = objRes.getJSONObject("response");
                        if (objRes.getBoolean("status")) {

                            // The credentials are saved on every successful login, whatever the
                            // Remember Me setting, because HomeActivity reads them for its vehicle
                            // request.
                            Global.edGlobal.putString("username", edtUsername.getText().toString());
                            Global.edGlobal.putString("password", edtPassword.getText().toString());
                            Global.edGlobal.commit();

                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            // optString gives an empty string when there is no msg, and
                            // HomeActivity then skips its alert dialog.
                            intent.putExtra("msg", objRes.optString("msg"));
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so pressing
                            // back on the home screen does not return here.
                            finish();
                        } else {
                            // show block status page

                            if (objRes.getString("msg").equals("Blocked")) {
                                Intent intent = new Intent(LoginActivity.this, BlockActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(LoginActivity.this, objRes.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        Toast.makeText(LoginActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(LoginActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    public void Login(){

        // The fields are checked in order and only the first empty one is reported; a field
        // holding only spaces counts as filled.
        if(edtUsername.getText().toString().length() == 0){
            Toast.makeText(this, "Input Username", Toast.LENGTH_SHORT).show();
        }else if(edtPassword.getText().toString().length() == 0){
            Toast.makeText(this, "Input password", Toast.LENGTH_SHORT).show();
        }else if(Global.gcmID  == null || Global.gcmID.length()==0){
            //Register gcm id
            Global.gcmID = FirebaseInstanceId.getInstance().getToken();
            callLogin();
        }else{
            callLogin();
        }

    }

    @Override
    public void onClick(View v) {
        if(v == btnLogin){
            Login();

        }else if(v == txtForgotPassword){
            Intent intent = new Intent(this, ForgotActivity.class);
            startActivity(intent);
        }else if(v == btnRegister){
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        }
    }
    public String getDeviceInformation() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        String res;
        // The Android ID is used first; the telephony and Wi-Fi fallbacks run only when it is
        // null.
        res = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (res == null){

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                // The permission request is asynchronous, so this call returns an empty
                // identifier; a later call can use the device id once permission is granted.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},1);
                res = "";
            }else {

                // Each fallback is tried in turn: device id, then subscriber id, then the Wi-Fi
                // MAC address.
                String deviceId = telephonyManager.getDeviceId();
                if (deviceId == null) {
                    deviceId = telephonyManager.getSubscriberId();
                    if (deviceId == null) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wInfo = wifiManager.getConnectionInfo();
                        deviceId = wInfo.getMacAddress();
                    }
                    res = deviceId;
                }
                else{
                    res = deviceId;
                }
            }
        }
        return res;
    }

    /**
     * Returns true only for SUCCESS. A recoverable error shows Google's resolution dialog, and any
     * other error is only logged.
     */
    private boolean checkPlayServices() {
        boolean isAvailable = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getApplicationContext());

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();

            } else {
                Log.i("GCM", "This device don't support GooglePlayService.");
            }
        }
        else {
            isAvailable = true;
        }
        return isAvailable;
    }
}
