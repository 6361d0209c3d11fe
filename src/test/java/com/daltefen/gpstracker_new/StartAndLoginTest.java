/*
 * Checks the path from SplashActivity through LoginActivity: where a login leads for a right
 * password, for a wrong one and for a barred account. It also checks what the remember-me box
 * stores for the next login, and that an empty username is stopped before any request.
 */
package com.daltefen.gpstracker_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daltefen.gpstracker_new.activities.BlockActivity;
import com.daltefen.gpstracker_new.activities.HomeActivity;
import com.daltefen.gpstracker_new.activities.LoginActivity;
import com.daltefen.gpstracker_new.activities.SplashActivity;
import com.daltefen.gpstracker_new.model.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void splashSetsPreferencesAndOpensLogin() {
        // Cleared first, so any value set afterwards can only come from this splash run.
        Global.spGlobal = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A write through edGlobal must land in the same "user_info" file that the activity reads.
        Global.edGlobal.putString("k", "v").commit();
        assertEquals("v", splash.getSharedPreferences("user_info", 0).getString("k", null));
    }

    @Test
    public void rightPasswordOpensHomeWithWelcome() {
        Intent home = logIn("demo", "demo123");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Welcome, Demo User!", home.getStringExtra("msg"));
        assertEquals("demo", Global.spGlobal.getString("username", ""));
        // Reopening login without remember-me is expected to leave no password stored.
        open(LoginActivity.class);
        assertNull(Global.spGlobal.getString("password", null));
    }

    @Test
    public void wrongPasswordToastsServerMessage() {
        // Null means the login started no activity at all.
        assertNull(logIn("demo", "nope"));
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockedAccountOpensBlockScreen() {
        // The barred account is expected to land on BlockActivity, which shows "Service Barred".
        Intent blocked = logIn("barred", "barred123");
        assertEquals(BlockActivity.class.getName(), blocked.getComponent().getClassName());
        BlockActivity screen = open(BlockActivity.class, blocked);
        assertEquals("Service Barred", ((TextView) screen.findViewById(R.id.txtServiceBarred)).getText().toString());
    }

    @Test
    public void rememberMeRefillsTheNextLogin() {
        LoginActivity login = open(LoginActivity.class);
        // The box is ticked before typing; a fresh login screen is then expected to refill both
        // fields and the tick.
        click(login, R.id.chkRememberMe);
        type(login, R.id.edtUsername, "demo");
        type(login, R.id.edtPassword, "demo123");
        click(login, R.id.btnLogin);
        LoginActivity next = open(LoginActivity.class);
        assertEquals("demo", ((EditText) next.findViewById(R.id.edtUsername)).getText().toString());
        assertEquals("demo123", ((EditText) next.findViewById(R.id.edtPassword)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.chkRememberMe)).isChecked());
    }

    @Test
    public void emptyUsernameToastsWithoutRequest() {
        // The server is stopped, so the expected toast can only come from the empty-field check.
        server.stop();
        assertNull(logIn("", "demo123"));
        assertEquals("Input Username", ShadowToast.getTextOfLatestToast());
    }
}
