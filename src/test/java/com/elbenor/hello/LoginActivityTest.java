package com.elbenor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.elbenor.KabNetManager.AccountManager;
import com.elbenor.KabNetManager.AccountServer;
import com.elbenor.WiOn.Global;
import com.elbenor.WiOn.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static final String EMAIL = "user@mail.example";

    AccountServer server;
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(0);
        server.start();
        System.setProperty("wion.account.url", server.getUrl());
        // Built after the property is set, so requests from this activity reach this test's
        // server.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty("wion.account.url", "http://127.0.0.1:9"); // no server: as pom.xml sets it
    }

    void addAccount(String password) throws Exception {
        // One-element array so the anonymous callback can write the code. 0 means no reply yet,
        // since any HTTP status is nonzero.
        final int[] result = {0};
        AccountManager.getInstance().addUser(EMAIL, password, new AccountManager.AccountCallback() {
            @Override
            public void onResult(int code, JSONObject json) {
                result[0] = code;
            }
        });
        // Waits up to 250 rounds of 20 ms, about 5 s, idling the main looper so that a reply
        // delivered there reaches the callback. A timeout leaves 0 and fails the 200 check.
        for (int i = 0; i < 250 && result[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(200, result[0]);
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // Clicks and, when the click sent a request, waits for the reply to close the progress dialog
    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A showing progress dialog means a request is in flight. A click that sent nothing leaves
        // it null or hidden, so the loop ends at once; otherwise it waits up to about 5 s.
        for (int i = 0; i < 250 && activity.progressDialog != null && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown in this test.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    void logIn(String password) throws Exception {
        type(R.id.editTextUserMail, EMAIL);
        type(R.id.editTextPassword, password);
        click(R.id.buttonLogin);
    }

    void assertLoggedIn(String password) {
        assertTrue(activity.isFinishing());
        // 10001 is the result for a login or registration; skipping gives 10002 instead.
        assertEquals(10001, shadowOf(activity).getResultCode());
        SharedPreferences prefs = activity.getSharedPreferences("UserLogin", 0);
        assertEquals(EMAIL, prefs.getString("user", null));
        assertEquals(password, prefs.getString("pass", null));
        assertEquals(EMAIL, ((Global) activity.getApplication()).accountEmail);
    }

    @Test
    public void logInWithWrongThenRightPassword() throws Exception {
        addAccount("secret123");
        logIn("secret999");
        assertEquals("Your email and password did not match", message());
        // After the mismatch alert the screen stays open, so a second try in the same activity can
        // still succeed.
        assertFalse(activity.isFinishing());

        logIn("secret123");
        assertLoggedIn("secret123");
    }

    @Test
    public void createAccountOnceOnly() throws Exception {
        click(R.id.textViewCreateOne);
        type(R.id.editTextUserMailReg, EMAIL);
        type(R.id.editTextPasswordReg, "secret123");
        type(R.id.editTextPasswordVerify, "secret123");
        // Submit stays disabled until the agreement box is ticked, even with every field filled.
        assertFalse(activity.findViewById(R.id.buttonSubmit).isEnabled());
        activity.findViewById(R.id.checkBoxIagree).performClick();
        click(R.id.buttonSubmit);
        assertLoggedIn("secret123");
        assertEquals("secret123", server.getPassword(EMAIL));

        // A new activity for the second registration. The server still holds the first account, so
        // the same email is refused and the stored password stays the first one.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(R.id.textViewCreateOne);
        type(R.id.editTextUserMailReg, EMAIL);
        type(R.id.editTextPasswordReg, "other1234");
        type(R.id.editTextPasswordVerify, "other1234");
        activity.findViewById(R.id.checkBoxIagree).performClick();
        click(R.id.buttonSubmit);
        assertEquals("A user with this email already exists.", message());
        assertEquals("secret123", server.getPassword(EMAIL));
    }

    @Test
    public void forgotPasswordResetWithMailedCodeThenLogIn() throws Exception {
        addAccount("secret123");
        click(R.id.textViewForgotYourPassword);
        type(R.id.editTextEmailAddress, EMAIL);
        click(R.id.buttonNext);
        assertNotNull(activity.findViewById(R.id.buttonReset));
        // The server keeps the code it mailed, so the test can type it.
        String code = server.getResetCode(EMAIL);
        assertTrue(code.matches("\\d{8}"));

        // Picks a wrong code that can never equal the real one: if the real code is 12345678 it
        // types 87654321, otherwise 12345678.
        type(R.id.editTextAuthenticationCode, code.equals("12345678") ? "87654321" : "12345678");
        type(R.id.editTextNewPasswordReg, "newpass123");
        type(R.id.editTextNewPasswordVerify, "newpass123");
        click(R.id.buttonReset);
        assertEquals("Authentication code is error,Please check the mail", message());
        // The wrong code leaves the stored password unchanged.
        assertEquals("secret123", server.getPassword(EMAIL));

        type(R.id.editTextAuthenticationCode, code);
        click(R.id.buttonReset);
        assertEquals("Password reset successfully", message());
        // Confirms the success alert before logging in with the new password.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        logIn("newpass123");
        assertLoggedIn("newpass123");
    }

    @Test
    public void skipReturns10002AndCountsSkips() throws Exception {
        click(R.id.buttonSkip);
        assertTrue(activity.isFinishing());
        assertEquals(10002, shadowOf(activity).getResultCode());
        assertTrue(((Global) activity.getApplication()).loggedIn);
        // Fresh preferences give a skip count of 0, so one skip stores 1.
        assertEquals(1, activity.getSharedPreferences("UserLogin", 0).getInt("skip", 0));
    }

    @Test
    public void inputMistakesAreShownWithoutAsking() throws Exception {
        type(R.id.editTextUserMail, "user-at-mail.example");
        type(R.id.editTextPassword, "secret123");
        click(R.id.buttonLogin);
        assertEquals("The email format entered is not valid. Please use a valid email address", message());

        logIn("short");
        assertEquals("Password is too short. Please use 8 characters or more", message());
        // A null progress dialog shows the short password was refused before any request was made.
        assertNull(activity.progressDialog);

        click(R.id.textViewCreateOne);
        type(R.id.editTextUserMailReg, EMAIL);
        type(R.id.editTextPasswordReg, "secret123");
        type(R.id.editTextPasswordVerify, "secret124");
        activity.findViewById(R.id.checkBoxIagree).performClick();
        click(R.id.buttonSubmit);
        // Only the start of the mismatch message is checked.
        assertTrue(message().startsWith("The entered passwords do not match."));
        assertNull(activity.progressDialog);
        // The server has no password for the email, so nothing was registered.
        assertNull(server.getPassword(EMAIL));
    }

    @Test
    public void noServerShowsNoConnection() throws Exception {
        // With the server stopped before the click, the request cannot connect, and the screen
        // reports no connection and stays open.
        server.stop();
        logIn("secret123");
        assertEquals("No internet connection or the server is busying, please try again later.", message());
        assertFalse(activity.isFinishing());
    }
}
