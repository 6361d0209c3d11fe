/*
 * Covers registration and the forgotten-password screen against the test server. Replies surface
 * either as a toast or as an "Alert" dialog carrying the server's text. An empty required field is
 * caught by a toast before any request goes out.
 */
package com.daltefen.gpstracker_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.daltefen.gpstracker_new.activities.ForgotActivity;
import com.daltefen.gpstracker_new.activities.LoginActivity;
import com.daltefen.gpstracker_new.activities.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterAndForgotTest extends AppTestBase {

    /**
     * Reaches RegisterActivity through the login screen's register button, fills every field under
     * the given username and submits, leaving the result for the test to read.
     */
    private RegisterActivity register(String username) {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btnRegister);
        RegisterActivity register = open(RegisterActivity.class, nextStarted());
        type(register, R.id.edtUsername, username);
        type(register, R.id.edtName, "New Driver");
        type(register, R.id.edtEmail, "driver@example.com");
        type(register, R.id.edtMobileNumber, "5550142");
        type(register, R.id.edtCompany, "Fleet Co");
        type(register, R.id.edtAddress, "1 Main Street");
        click(register, R.id.btnRegister);
        return register;
    }

    private static String alertMessage() {
        // Fails unless the newest alert dialog is still showing under the title Alert.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Alert", shadowOf(dialog).getTitle().toString());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void registrationToastsWhereThePasswordWentAndCloses() {
        RegisterActivity register = register("driver1");
        // On success, the server's reply names the e-mail address the password went to, and the
        // screen finishes.
        assertEquals("Your password has been sent to driver@example.com", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
    }

    @Test
    public void takenUsernameShowsTheServersMessage() {
        // "demo" already exists, so registering it is expected to bring up the server's text in an
        // alert while the screen stays open.
        RegisterActivity register = register("demo");
        assertEquals("The username \"demo\" is taken", alertMessage());
        assertFalse(register.isFinishing());
    }

    @Test
    public void emptyRegistrationFieldIsToasted() {
        // The server is stopped so that any request would fail; the expected toast and the missing
        // dialog show that validation stops before the network.
        server.stop();
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.edtUsername, "driver1");
        type(register, R.id.edtName, "New Driver");
        // Only the username and name are filled, and the toast is expected to name email.
        click(register, R.id.btnRegister);
        assertEquals("Please input email", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forgotPasswordByEmailShowsTheServersMessage() {
        LoginActivity login = open(LoginActivity.class);
        // The forgot link on the login screen is expected to start ForgotActivity.
        click(login, R.id.txtForgotPassword);
        ForgotActivity forgot = open(ForgotActivity.class, nextStarted());
        type(forgot, R.id.edtUsername, "demo@example.com");
        click(forgot, R.id.btnSendEmail);
        assertEquals("Your password has been sent to demo@example.com", alertMessage());
    }

    @Test
    public void forgotPasswordBySmsShowsTheServersMessage() {
        ForgotActivity forgot = open(ForgotActivity.class);
        type(forgot, R.id.edtPhoneNumber, "5550199");
        click(forgot, R.id.btnSendSMS);
        // An unknown number still gives an alert; only the server's message differs.
        assertEquals("No account is registered with 5550199", alertMessage());
    }

    @Test
    public void forgotPasswordEmptyFieldsAreToasted() {
        server.stop();
        ForgotActivity forgot = open(ForgotActivity.class);
        // With both fields empty, each button gives its own toast and no dialog appears.
        click(forgot, R.id.btnSendEmail);
        assertEquals("Input Registered Email Address", ShadowToast.getTextOfLatestToast());
        click(forgot, R.id.btnSendSMS);
        assertEquals("Input Registered Phone Number", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
