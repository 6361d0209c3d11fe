/*
 * Shows a sign-up form and sends it to the server as a new user. Clicking the button first checks
 * that every field has text, in a fixed order. If all are filled, callRegister runs a
 * CommonAsyncTask whose work step posts the form to new_user.php and stores the parsed reply in
 * objRes. Its finish step reads that shared field: success closes the screen, and a refusal keeps
 * the user here with the server's message.
 */
package com.daltefen.gpstracker_new.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daltefen.gpstracker_new.R;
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

public class RegisterActivity extends Activity implements View.OnClickListener {
    /**
     * Bound to layout views in onCreate; both the validation in onClick and the request body read
     * their current text.
     */
    EditText edtName, edtUsername, edtMobileNumber, edtEmail, edtCompany, edtAddress;
    Button btnRegister;
    private CommonAsyncTask mAsyncTask = null;
    /**
     * Written by onTaskExecuting and read afterwards by onTaskFinish of the same task, so it
     * carries the reply from one step to the next.
     */
    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_register);

        edtUsername = (EditText)findViewById(R.id.edtUsername);
        edtName = (EditText)findViewById(R.id.edtName);
        edtMobileNumber = (EditText)findViewById(R.id.edtMobileNumber);
        edtEmail = (EditText)findViewById(R.id.edtEmail);
        edtCompany = (EditText)findViewById(R.id.edtCompany);
        edtAddress = (EditText)findViewById(R.id.edtAddress);
        btnRegister = (Button)findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(this);

        // Runs after the views are bound, because setFont dereferences the view fields.
        setFont();
    }

    /**
     * Loads three typefaces from assets on each call: the address field gets the Roboto face, the
     * button gets Quicksand and the other fields get ft.ttf.
     */
    public void setFont(){
        Typeface typeFt72 = Typeface.createFromAsset(getAssets(), "ft.ttf");
        Typeface typeQuicksand = Typeface.createFromAsset(getAssets(), "quicksand_regular.otf");
        Typeface typeRobotRegular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

        edtUsername.setTypeface(typeFt72);
        edtName.setTypeface(typeFt72);
        edtMobileNumber.setTypeface(typeFt72);
        edtEmail.setTypeface(typeFt72);
        edtCompany.setTypeface(typeFt72);
        edtAddress.setTypeface(typeRobotRegular);

        btnRegister.setTypeface(typeQuicksand);
    }

    /**
     * Builds a task whose work step returns true only when the server reply parses as JSON; any
     * exception, such as an unparseable reply, makes it return false.
     */
    public void callRegister(){
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {
                    List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    postParameters.add(new BasicNameValuePair("username", edtUsername.getText().toString()));
                    postParameters.add(new BasicNameValuePair("name", edtName.getText().toString()));
                    postParameters.add(new BasicNameValuePair("mobileno", edtMobileNumber.getText().toString()));
                    postParameters.add(new BasicNameValuePair("company", edtCompany.getText().toString()));
                    postParameters.add(new BasicNameValuePair("address", edtAddress.getText().toString()));
                    postParameters.add(new BasicNameValuePair("email", edtEmail.getText().toString()));
                    postParameters.add(new BasicNameValuePair("app_name", "phoenix"));

                    // The multipart form carries the six field texts as they are at send time,
                    // plus a fixed app_name value.
                    MultipartBody.Builder buildernext = new MultipartBody.Builder();
                    buildernext.setType(MultipartBody.FORM);
                    buildernext.addFormDataPart("username", edtUsername.getText().toString());
                    buildernext.addFormDataPart("name", edtName.getText().toString());
                    buildernext.addFormDataPart("mobileno", edtMobileNumber.getText().toString());
                    buildernext.addFormDataPart("company", edtCompany.getText().toString());
                    buildernext.addFormDataPart("address", edtAddress.getText().toString());
                    buildernext.addFormDataPart("email", edtEmail.getText().toString());
                    buildernext.addFormDataPart("app_name", "phoenix");

                    RequestBody requestBody = buildernext.build();

                    WebServiceClient wsClient = new WebServiceClient(RegisterActivity.this);

                    // If the reply is not valid JSON, the JSONObject constructor throws; the catch
                    // below turns that into a false result.
                    objRes = new JSONObject(wsClient.sendDataToServerNew(Global.SERVER_URL + "new_user.php", requestBody));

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
                        // The reply is read as nested, {"response":{"status":...,"msg":...}}, and
                        // objRes is replaced by the inner object. A missing "response" key throws
                        // JSONException and shows the parse-error toast.
                        objRes = objRes.getJSONObject("response");

                        // If status is true, the message is toasted and finish() closes the form.
                        // If it is false, a dialog shows the message and the user stays to edit
                        // it. optString gives an empty string when msg is absent.
                        if(objRes.getBoolean("status")){
                            Toast.makeText(RegisterActivity.this, objRes.optString("msg"), Toast.LENGTH_LONG).show();

                            finish();
                        }else {
                            showDialog(objRes.optString("msg"));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(RegisterActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }else{
                    Toast.makeText(RegisterActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each valid click builds and starts a fresh task instance.
        mAsyncTask.execute();
    }

    /**
     * The OK listener does nothing, so the button only dismisses the dialog.
     */
    public void showDialog(String msg){
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // The first empty field in this order stops the chain with its toast; for example, a
        // filled username with an empty name shows "Please input name" and sends nothing. Only
        // zero length is rejected, so text made only of spaces passes.
        if(v == btnRegister){
            if(edtUsername.getText().toString().length()==0){
                Toast.makeText(RegisterActivity.this, "Please input username", Toast.LENGTH_SHORT).show();
            }else if(edtName.getText().toString().length()==0){
                Toast.makeText(RegisterActivity.this, "Please input name", Toast.LENGTH_SHORT).show();
            }else if(edtEmail.getText().toString().length()==0){
                Toast.makeText(RegisterActivity.this, "Please input email", Toast.LENGTH_SHORT).show();
            }else if(edtMobileNumber.getText().toString().length()==0){
                Toast.makeText(RegisterActivity.this, "Please input mobile number", Toast.LENGTH_SHORT).show();
            }else if(edtCompany.getText().toString().length()==0){
                Toast.makeText(RegisterActivity.this, "Please input company", Toast.LENGTH_SHORT).show();
            }else if(edtAddress.getText().toString().length()==0){
                Toast.makeText(RegisterActivity.this, "Please input address", Toast.LENGTH_SHORT).show();
            }else{
                callRegister();
            }
        }
    }
}
