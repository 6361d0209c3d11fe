/*
 * Password-recovery screen that asks the server to resend a password either by email or by SMS.
 * onClick checks that the chosen field is not empty and then calls callSendEmail or callSendSMS.
 * Each of these posts the field's text as "option", together with "method" set to "email" or
 * "sms", to Global.SERVER_URL + "password.php" through CommonAsyncTask. The reply travels through
 * objRes to onTaskFinish, which shows the server's "msg" in an alert dialog. On failure the user
 * gets a toast and is sent back to SplashActivity.
 */
package com.daltefen.gpstracker_new.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltefen.gpstracker_new.R;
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

public class ForgotActivity extends Activity implements View.OnClickListener {

    /**
     * Defining all layout items
     */


    Button btnSendEmail;
    /**
     * Starts the SMS request using the phone number field.
     */
    Button btnSendSMS;

    TextView txtForgotPassword;
    TextView txtOption1;
    TextView txtOption2;
    TextView txtBottom1;
    TextView txtBottom2;
    TextView txtSiteAddress;

    /**
     * Its text is sent as "option" for the email request.
     */
    EditText edtUsername;
    /**
     * Its text is sent as "option" for the SMS request.
     */
    EditText edtPhoneNumber;

    /**
     * Defining Global Variables
     */
    private String strRes;
    private CommonAsyncTask mAsyncTask = null;
    /**
     * Set in onTaskExecuting and read in onTaskFinish by both request methods.
     */
    private JSONObject objRes;
    private JSONArray objResArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        txtOption1 = (TextView) findViewById(R.id.txtOption1);
        txtOption2 = (TextView) findViewById(R.id.txtOption2);
        // Only txtBottom2 is bound here, and only txtBottom2 is styled in setFont.
        txtBottom2 = (TextView) findViewById(R.id.txtBottom2);
        txtSiteAddress = (TextView) findViewById(R.id.txtSiteAddress);

        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPhoneNumber = (EditText) findViewById(R.id.edtPhoneNumber);

        btnSendEmail = (Button) findViewById(R.id.btnSendEmail);
        btnSendSMS = (Button) findViewById(R.id.btnSendSMS);

        btnSendEmail.setOnClickListener(this);
        btnSendSMS.setOnClickListener(this);

        // setFont dereferences the bound views, so it runs after all of them are found.
        setFont();
    }

    public void setFont(){
        Typeface typeFt72 = Typeface.createFromAsset(getAssets(),"ft.ttf");
        Typeface typeQuicksand = Typeface.createFromAsset(getAssets(),"quicksand_regular.otf");
        Typeface typeRobotRegular = Typeface.createFromAsset(getAssets(),"roboto_regular.ttf");

        txtForgotPassword.setTypeface(typeFt72);
        txtOption1.setTypeface(typeFt72);
        txtOption2.setTypeface(typeFt72);
        txtSiteAddress.setTypeface(typeFt72);
        txtBottom2.setTypeface(typeFt72);
        // This second call overrides the ft.ttf typeface set a few lines above, so the site
        // address ends up in roboto_regular.
        txtSiteAddress.setTypeface(typeRobotRegular);
        edtUsername.setTypeface(typeRobotRegular);
        edtPhoneNumber.setTypeface(typeRobotRegular);
        btnSendSMS.setTypeface(typeQuicksand);
        btnSendEmail.setTypeface(typeQuicksand);

    }

    /**
     * Sends the phone number with method "sms" to password.php in the background, then shows the
     * server's reply message.
     */
    public void callSendSMS(){
        mAsyncTask = new CommonAsyncTask(ForgotActivity.this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                boolean isSuccessful = true;

                try {
                    ArrayList<NameValuePair> postParameters = new ArrayList<>();

                    NameValuePair nvp1 = new BasicNameValuePair("option", edtPhoneNumber.getText().toString());
                    NameValuePair nvp2 = new BasicNameValuePair("method", "sms");

                    postParameters.add(nvp1);
                    postParameters.add(nvp2);

                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("option", edtPhoneNumber.getText().toString())
                            .addFormDataPart("method", "sms")
                            .build();

                    WebServiceClient wsClient = new WebServiceClient(ForgotActivity.this);

                    // The full URL is built from Global.SERVER_URL, and the reply must parse as a
                    // JSON object.
                    objRes = new JSONObject(wsClient.sendDataToServerNew(Global.SERVER_URL + "password.php", formBody));

                    if(objRes == null)
                    isSuccessful = false;
                } catch (Exception e) {
                    // Any exception, whether network or JSON, leads to the error toast and the
                    // return to the splash screen.
                    isSuccessful = false;
                }

                return isSuccessful;
            }

            @Override
            public void onTaskFinish(Boolean isSuccessful) {
                if (isSuccessful) {
                    try {
                        // Checking has("msg") first means a reply without a message still shows a
                        // dialog instead of throwing a JSONException.
                        if (objRes.has("msg")) {

                            showDialog(objRes.getString("msg"));

                        } else{
                            showDialog("There is no msg on API");
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ForgotActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    // On failure the user is sent to SplashActivity; CLEAR_TOP closes any
                    // activities above it if it is already in the task.
                    Toast.makeText(ForgotActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        mAsyncTask.execute();
    }

    /**
     * Does the same as callSendSMS, but sends the username field's text with method "email".
     */
    public void callSendEmail(){
        mAsyncTask = new CommonAsyncTask(ForgotActivity.this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                boolean isSuccessful = true;

                try {
                    ArrayList<NameValuePair> postParameters = new ArrayList<>();

                    NameValuePair nvp1 = new BasicNameValuePair("option", edtUsername.getText().toString());
                    NameValuePair nvp2 = new BasicNameValuePair("method", "email");

                    postParameters.add(nvp1);
                    postParameters.add(nvp2);

                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("option", edtUsername.getText().toString())
                            .addFormDataPart("method", "email")
                            .build();

                    WebServiceClient wsClient = new WebServiceClient(ForgotActivity.this);

                    // Both request methods post to the same password.php endpoint; only the
                    // "method" value tells them apart.
                    objRes = new JSONObject(wsClient.sendDataToServerNew(Global.SERVER_URL + "password.php", formBody));

                    if(objRes == null)
                        isSuccessful = false;
                } catch (Exception e) {
                    isSuccessful = false;
                }

                return isSuccessful;
            }

            @Override
            public void onTaskFinish(Boolean isSuccessful) {
                if (isSuccessful) {
                    try {
                        // A reply without "msg" shows a fixed fallback text instead of failing.
                        if (objRes.has("msg")) {

                            showDialog(objRes.getString("msg"));

                        } else{
                            showDialog("There is no msg on API");
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ForgotActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ForgotActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        mAsyncTask.execute();
    }

    /**
     * Shows msg in a modal dialog whose OK button does nothing beyond the dialog's own dismissal.
     */
    public void showDialog(String msg){
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }


    @Override
    public void onClick(View v) {
        if(v == btnSendEmail){
            // Only an empty field is rejected; the text is not trimmed, so input of two spaces has
            // length 2 and is sent to the server.
            if(edtUsername.getText().toString().length() == 0){
                Toast.makeText(ForgotActivity.this, "Input Registered Email Address", Toast.LENGTH_SHORT).show();
            } else{
                callSendEmail();
            }
        } else if(v == btnSendSMS){
            // The same empty-only check applies here, so any non-empty text starts the SMS
            // request.
            if(edtPhoneNumber.getText().toString().length() == 0){
                Toast.makeText(ForgotActivity.this, "Input Registered Phone Number", Toast.LENGTH_SHORT).show();
            } else{
                callSendSMS();
            }
        }
    }
}
