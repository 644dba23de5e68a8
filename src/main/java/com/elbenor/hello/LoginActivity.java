/*
 * Runs the sign-in flow as one activity that swaps among four screens by calling setContentView:
 * login, account creation, forgot-password email entry and password reset. Each show method
 * inflates its layout, looks up its views into fields and attaches listeners, and the three click
 * listener fields read those fields, so a listener only works after its own screen's show method
 * has run. Every request goes through the AccountManager instance, whose callback returns an
 * integer result that the listener turns into a dialog message or, on 200, into the next step. A
 * successful login or registration saves the credentials in the UserLogin preferences and in the
 * application's Global state and finishes with result code 10001, while skipping or pressing back
 * finishes with 10002.
 */
package com.elbenor.hello;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elbenor.KabNetManager.AccountManager;
import com.elbenor.WiOn.Global;
import com.elbenor.WiOn.R;

import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * When true, showLogin, showRegister, showForgotPassword and showPasswordReset fill their
     * fields with fixed test values, and the registration callback toasts the raw result code.
     * Because it is static, every instance shares it.
     */
    public static boolean testMode = false;  // true for debug setting
    // First

    ProgressDialog progressDialog;
    /**
     * Login screen inputs, looked up by showLogin and read by loginClickListener; they refer to
     * the views of whichever layout showLogin last inflated.
     */
    EditText loginEmailInput, loginPasswordInput;
    /**
     * Used by both the login and the registration screen, since showLogin and showRegister each
     * look up the same view id into this field.
     */
    ImageButton passwordToggle;

    // Second
    EditText createEmailInput, createPasswordInput, createVerifyInput;
    /**
     * Gates the submit button: showRegister starts it unchecked, and its listener enables the
     * button only while it is checked.
     */
    CheckBox agreeCheckBox;
    Button submitButton;
    // policy
    String termsUrl = "http://www.vendor.example/en/news/show.php?id=41";
    /**
     * Text for the registration screen's policy line; showRegister turns the characters from
     * privacySpanStart up to privacySpanEnd into a link to termsUrl.
     */
    String privacyText = "I agree to the privacy policy available on our website and the "
                         + "\u201cEnd-User License Agreement\u201d in the MORE section of WiOn app";
    int privacySpanStart = 15;
    int privacySpanEnd = 29;

    // Third
    EditText forgotEmailInput, authCodeInput, newPasswordInput, verifyPasswordInput;
    /**
     * Set by showPasswordReset, which attaches resetClickListener to resetButton.
     */
    Button resetButton;
    ImageButton newPasswordToggle;

    /**
     * A single visibility flag shared by the login, registration and reset toggles. showLogin,
     * showRegister and showPasswordReset each set it back to true while masking their own fields,
     * so each newly built screen starts with the flag matching its masked inputs.
     */
    boolean passwordHidden = true;					// observing password

    /**
     * Application object cast to Global in onCreate; it holds the current account and the loggedIn
     * flag that skip and back set.
     */
    Global appState = null;
    /**
     * The UserLogin preferences, opened in onCreate before showLogin reads from them; the keys
     * used are user, pass and skip.
     */
    SharedPreferences preferences;
    /**
     * Number of times the login screen was skipped. showLogin loads it from the skip key, the skip
     * button increments it, and a successful login or registration writes 0 back to storage.
     */
    int skipCount;                        // 跳过APP登录界面的次数

    /**
     * Checks the login inputs in order, email format first and then password length, and stops at
     * the first failure with a dialog, so no request is sent for bad input. When both checks pass
     * it shows a progress dialog and calls AccountManager.login.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //隐藏输入键盘
            InputMethodManager inputMethodManager;
            // Closes the soft keyboard for both login fields before validation and before any
            // dialog appears.
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(loginEmailInput.getWindowToken(),0);
            inputMethodManager.hideSoftInputFromWindow(loginPasswordInput.getWindowToken(),0);

            final String email = loginEmailInput.getText().toString().trim();
            if(email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-z]+")){
                final String password = loginPasswordInput.getText().toString().trim();
                // Length is measured after trim, so seven characters with spaces around them still
                // count as 7 and are rejected.
                if( password.length() < 8 ){
                    showMessage("Password is too short. Please use 8 characters or more");
                    return;
                }
                // The progressDialog field holds the dialog so the callback can cancel it; each
                // new request overwrites this field.
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setMessage("Connecting...");
                progressDialog.show();

                // email and password are final because the callback runs later and reads them when
                // the result arrives.
                AccountManager accountManager = AccountManager.getInstance();
                accountManager.login(email, password, new AccountManager.AccountCallback() {
                    @Override
                    public void onResult(int result, JSONObject json) {
                        // The progress dialog is closed for every result before the switch; any
                        // result code not listed below shows no message at all.
                        progressDialog.cancel();
                        switch(result) {
                            // -1 and 400 share the network message, while 401 and 402 both mean
                            // the credentials were rejected.
                            case 400:
                            case -1:
                                showMessage("No internet connection or the server is busying, please try again later.");
                                break;
                            case 401:
                            case 402:
                                showMessage("Your email and password did not match");
                                break;
                            case 200:
                                // 成功,保存用户登录信息
                                preferences.edit().putString("user", email).commit();
                                preferences.edit().putString("pass", password).commit();
                                // 保存用户跳过登录的次数
                                preferences.edit().putInt("skip", 0).commit();
                                // 更新APP用户信息
                                appState.setAccount(email, password);
                                Intent intent = new Intent();
                                // Registration finishes with the same 10001 code after a
                                // successful account creation.
                                setResult(10001, intent);
                                finish();
                                break;
                        }// switch
                    }// onResult
                });
            } else {
                showMessage("The email format entered is not valid. Please use a valid email address");
            }
        }// onClick
    };

    /**
     * Email typed on the forgot-password screen. Its Next button stores the address here once the
     * format check passes, and resetClickListener sends it with the new password; until then it
     * stays empty.
     */
    String resetEmail = "";

    /**
     * Checks the reset inputs in order, the code, then password length, then the match, and only
     * afterwards sends the code, the new password and resetEmail to AccountManager.setNewPassword.
     * It relies on showPasswordReset having looked up the three input fields first.
     */
    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //隐藏输入键盘
            InputMethodManager inputMethodManager;
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(authCodeInput.getWindowToken(),0);
            inputMethodManager.hideSoftInputFromWindow(newPasswordInput.getWindowToken(),0);
            inputMethodManager.hideSoftInputFromWindow(verifyPasswordInput.getWindowToken(),0);

            final String authCode = authCodeInput.getText().toString().trim();
            // 验证输入的数据
            if (!authCode.matches("\\d{8}$")) {
                showMessage("Authentication Code is error, 8 digits required");
                return;
            }

            final String newPassword = newPasswordInput.getText().toString().trim();
            final String verifyPassword = verifyPasswordInput.getText().toString().trim();
            if( newPassword.length() < 8 ){
                showMessage("Password is too short. Please use 8 characters or more");
                return;
            }

            // Both values are trimmed before the comparison, so two passwords that differ only in
            // leading or trailing spaces count as equal.
            if (!newPassword.equals(verifyPassword)) {
                showMessage("The entered passwords do not match." +
                        " Please double check that both the password and password repeat match");
                return;
            }

            // 将重置密码数据发送到服务器
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Connecting...");
            progressDialog.show();

            AccountManager accountManager = AccountManager.getInstance();
            // resetEmail comes from the forgot-password screen, so this request only carries a
            // real address after showForgotPassword's Next has run.
            accountManager.setNewPassword(resetEmail, newPassword, authCode, new AccountManager.AccountCallback() {
                @Override
                public void onResult(int result, JSONObject json) {
                    progressDialog.cancel();
                    switch (result) {
                        case -1:
                        case 400:
                            showMessage("No internet connection or the server is busying, please try again later.");
                            break;
                        case 402:
                            showMessage("Authentication code is error,Please check the mail");
                            break;
                        // 405 has its own message for an expired code, apart from 402 for a wrong
                        // code.
                        case 405:
                            showMessage("Authentication code is timeout");
                            break;
                        case 200:
                            // The success dialog cannot be cancelled, so its OK button is the only
                            // way out, and it leads back to showLogin.
                            new AlertDialog.Builder(LoginActivity.this).setMessage("Password reset successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 返回登录界面
                                            showLogin();
                                        }
                                    }).show();
                            break;
                    }// switch
                }// onResult
            });
        }// onclick
    };


    /**
     * Applies the same email and password-length checks as login, plus a match against the verify
     * field, before calling AccountManager.addUser. Only the submit button uses it, and that
     * button is enabled only while the agree checkbox is ticked.
     */
    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //隐藏输入键盘
            InputMethodManager inputMethodManager;
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(createEmailInput.getWindowToken(),0);
            inputMethodManager.hideSoftInputFromWindow(createPasswordInput.getWindowToken(),0);
            inputMethodManager.hideSoftInputFromWindow(createVerifyInput.getWindowToken(),0);

            final String email = createEmailInput.getText().toString().trim();

            if(email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-z]+")){

                final String password = createPasswordInput.getText().toString().trim();
                String verifyPassword = createVerifyInput.getText().toString().trim();
                if( password.length() < 8 ){
                    showMessage("Password is too short. Please use 8 characters or more");
                    return;
                }

                // Trimmed values are compared, the same way as on the reset screen.
                if(password.equals(verifyPassword)){
                    // 帐号注册...
                    progressDialog = new ProgressDialog(LoginActivity.this);
                    progressDialog.setMessage("Connecting...");
                    progressDialog.show();

                    AccountManager accountManager = AccountManager.getInstance();
                    accountManager.addUser(email, password, new AccountManager.AccountCallback() {
                        @Override
                        public void onResult(int result, JSONObject json) {
                            progressDialog.cancel();
                            // Debug aid: with testMode on, the raw result code is toasted before
                            // the switch runs.
                            if( testMode )
                                Toast.makeText(getApplicationContext(), "REG请求返回: " + Integer.toString(result),Toast.LENGTH_SHORT).show();
                            switch(result) {
                                case 400:
                                case -1:
                                    showMessage("No internet connection or The server is busy, try again later.");
                                    break;
                                // 300 means the email already has an account; OK on this dialog
                                // returns to the login screen.
                                case 300:
                                    new AlertDialog.Builder(LoginActivity.this).setMessage("A user with this email already exists.")
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 返回登录界面
                                                    showLogin();
                                                }
                                            }).show();
                                    break;
                                case 200:
                                    // 注册成功...
                                    // 保存用户注册信息
                                    preferences.edit().putString("user", email).commit();
                                    preferences.edit().putString("pass", password).commit();
                                    // 重置跳过登录的次数
                                    preferences.edit().putInt("skip", 0).commit();
                                    // 更新APPappState用户信息
                                    appState.setAccount(email, password);

                                    Intent intent = new Intent();
                                    setResult(10001, intent);
                                    finish();
                                    break;
                            }// switch
                        }// onResult
                    });
                } else {
                    showMessage("The entered passwords do not match." +
                            " Please double check that both the password and password repeat match");
                }
            } else {
                showMessage("The email format entered is not valid. Please use a valid email address");
            }
        }// onClick
    };

    /************************************
     *
     * Functions
     *
     ************************************ */

    public void showLogin(){
        // Replacing the content view drops the previous screen's views, so every field below is
        // looked up again and every listener attached again each time this runs.
        setContentView(R.layout.log_in_main);

        loginEmailInput = (EditText)findViewById(R.id.editTextUserMail);
        loginPasswordInput = (EditText)findViewById(R.id.editTextPassword);
        passwordToggle = (ImageButton)findViewById(R.id.imageButtonPasswordShow);

        (findViewById(R.id.buttonLogin)).setOnClickListener(loginClickListener);
        (findViewById(R.id.textViewCreateOne)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegister();
            }
        });

        (findViewById(R.id.textViewForgotYourPassword)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPassword();
            }
        });

        // Reloaded each time the login screen is built, so the skip button starts counting from
        // the stored value.
        skipCount =  preferences.getInt("skip", 0);
        (findViewById(R.id.buttonSkip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回继续
                appState.loggedIn = true;   // 标记LOGIN
                Log.d("Myinfo", "----- skip");

                // The pre-increment stores the new count: a stored 2 becomes 3, both in skipCount
                // and under the skip key.
                preferences.edit().putInt("skip", ++skipCount).commit();

                Intent intent = new Intent();
                // Same result code that onBackPressed returns.
                setResult(10002, intent);
                finish();
            }
        });

        /****************************************************
         * 点击任何区域,关闭键盘
         ************************************* */
        (findViewById(R.id.LayoutLogin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager;
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(loginEmailInput.getWindowToken(),0);
                inputMethodManager.hideSoftInputFromWindow(loginPasswordInput.getWindowToken(),0);
            }// onClick
        });

        loginEmailInput.setHint("Email address");
        loginPasswordInput.setHint("Password");

        /* 测试状态，可以减少重复的输入
         ***********/
        if( testMode ) {
            loginEmailInput.setText("tester@mail.example");
            loginPasswordInput.setText("Password");
        }
        // 显示有意义的用户名和密码
        if( !appState.accountEmail.isEmpty() && appState.accountEmail.length() > 4)
            loginEmailInput.setText(appState.accountEmail);
        // The saved email and the saved password each fill their field only when longer than four
        // characters, so shorter or empty values leave the hint, or the testMode text, in place.
        if( !appState.accountPassword.isEmpty() && appState.accountPassword.length() > 4)
            loginPasswordInput.setText(appState.accountPassword);
        // 密码未公开
        passwordToggle.setImageResource(R.drawable.password_off);
        // The login screen always starts masked and resets the shared flag, whatever state another
        // screen left it in.
        passwordHidden = true;
        loginPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordToggle.setBackgroundColor(Color.TRANSPARENT);

        passwordToggle.setOnClickListener( new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon, the flag and the input type change together, so they stay in step on
                // every tap.
                if(passwordHidden) {
                    passwordToggle.setImageResource(R.drawable.password_on);	// 明文
                    passwordHidden = false;
                    loginPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordToggle.setImageResource(R.drawable.password_off);	// 密码
                    passwordHidden = true;
                    loginPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the cursor back to the end of the text after the input type change.
                loginPasswordInput.setSelection(loginPasswordInput.getText().length());
            }
        });

    }

    /**
     * Error display shared by all the listeners: a dialog that cannot be cancelled and whose OK
     * button only closes it, so the current screen and its inputs stay as they were.
     */
    public void showMessage(String msg) {
        new AlertDialog.Builder(LoginActivity.this).setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    /* ************************************************
     * 转到忘记密码界面
     *********************************************** */

    public void showForgotPassword(){
        // Forgot-password screen: Cancel returns to login, and Next checks the email and asks for
        // a reset code.
        setContentView(R.layout.log_in_fp_email);

        forgotEmailInput = (EditText)findViewById(R.id.editTextEmailAddress);
        if( testMode )
            forgotEmailInput.setText("tester@mail.example");

        /* 点击任何地方隐藏键盘
         ************************************************** */
        (findViewById(R.id.LayoutLoginFPM)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager mInputMethodManager;
                mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(forgotEmailInput.getWindowToken(),0);
            }
        });

        (findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogin();
            }
        });

        (findViewById(R.id.buttonNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String email = forgotEmailInput.getText().toString().trim();
                // Same email pattern as on the login and registration screens.
                if(!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-z]+")){
                    showMessage("The email format entered is not valid. Please use a valid email address");
                    return;
                }

                // Saved before the request is sent, so resetClickListener can later send this
                // address with the code and the new password.
                resetEmail = email;         // 传递给RESET使用...

                // 开始向服务器传递数据
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setMessage("Connecting...");
                progressDialog.show();

                AccountManager accountManager = AccountManager.getInstance();
                // Only a 200 result moves on to the reset screen; every other result keeps the
                // user on this screen.
                accountManager.requestPasswordReset(email, new AccountManager.AccountCallback() {
                    @Override
                    public void onResult(int result, JSONObject json) {
                        progressDialog.cancel();
                        switch(result){
                            case 400:
                            case -1:
                                showMessage("No internet connection or the server is busying, please try again later.");
                                break;
                            // 401 and 402 both mean the address has no account; 300 means the mail
                            // carrying the code could not be delivered.
                            case 402:
                            case 401:
                                showMessage("the email has not been registered with WiOn");
                                break;
                            case 300:
                                showMessage("Mail delivery error, please check email address");
                                break;
                            case 200:       // 进入RESET界面
                                showPasswordReset();
                                break;
                        }// switch
                    }// onResult
                });
            }
        });
    }


    /* ************************************************
     * 转到密码重置界面
     *
     *********************************************** */

    public void showPasswordReset(){
        // Builds the reset screen and attaches resetClickListener to resetButton; that listener
        // reads the three inputs looked up here.
        setContentView(R.layout.log_in_fp_reset);

        authCodeInput   = (EditText)findViewById(R.id.editTextAuthenticationCode);
        newPasswordInput   = (EditText)findViewById(R.id.editTextNewPasswordReg);
        verifyPasswordInput    = (EditText)findViewById(R.id.editTextNewPasswordVerify);

        resetButton    = (Button)findViewById(R.id.buttonReset);
        newPasswordToggle = (ImageButton)findViewById(R.id.imageButtonNewPasswordShow);


        // setRawInputType brings up a numeric keyboard, but the eight-digit rule is still enforced
        // only by resetClickListener.
        authCodeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        if( testMode ){
            authCodeInput.setText("11111111");
            newPasswordInput.setText("Password");
            verifyPasswordInput.setText("Password");
        }

        (findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogin();
            }
        });

        (findViewById(R.id.LayoutForgotPassword)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager;
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(authCodeInput.getWindowToken(),0);
                inputMethodManager.hideSoftInputFromWindow(newPasswordInput.getWindowToken(),0);
                inputMethodManager.hideSoftInputFromWindow(verifyPasswordInput.getWindowToken(),0);
            }
        });


        newPasswordToggle.setImageResource(R.drawable.password_off);
        // Both new-password fields start masked, matching the flag set here.
        passwordHidden = true;
        newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        verifyPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordToggle.setBackgroundColor(Color.TRANSPARENT);

        // One toggle switches both new-password fields together, so they are always masked or
        // shown alike.
        newPasswordToggle.setOnClickListener( new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(passwordHidden) {
                    newPasswordToggle.setImageResource(R.drawable.password_on);	// 明文
                    passwordHidden = false;
                    newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    verifyPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    newPasswordToggle.setImageResource(R.drawable.password_off);	// 密码
                    passwordHidden = true;
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    verifyPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the cursor in both fields back to the end after their input types change.
                newPasswordInput.setSelection(newPasswordInput.getText().length());
                verifyPasswordInput.setSelection(verifyPasswordInput.getText().length());
            }
        });

        // 设置重置按钮
        resetButton.setOnClickListener(resetClickListener);
    }

    /* ************************************************
     * 新用户注册界面
     *********************************************** */

    public void showRegister(){
        // Builds the registration screen: submit starts disabled and grey, the agree checkbox
        // controls it, and the policy text carries a link.
        setContentView(R.layout.log_in_create);

        createEmailInput    = (EditText)findViewById(R.id.editTextUserMailReg);
        createPasswordInput = (EditText)findViewById(R.id.editTextPasswordReg);
        createVerifyInput  = (EditText)findViewById(R.id.editTextPasswordVerify);
        // Points the shared passwordToggle field at this layout's toggle, replacing the login
        // screen's button.
        passwordToggle = (ImageButton)findViewById(R.id.imageButtonPasswordShow);

        (findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogin();
            }
        });

        (findViewById(R.id.LayoutCreateOne)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager mInputMethodManager;
                mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(createEmailInput.getWindowToken(),0);
                mInputMethodManager.hideSoftInputFromWindow(createPasswordInput.getWindowToken(),0);
                mInputMethodManager.hideSoftInputFromWindow(createVerifyInput.getWindowToken(),0);
            }
        });



        /********************************************************************************
         *	同意协议多选框
         *
         ********************************************************************************/
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        // 按钮绑定注册
        (findViewById(R.id.buttonSubmit)).setOnClickListener(registerClickListener);
        // The button is disabled and grey on every rebuild, and setChecked(false) below puts the
        // checkbox in the matching state.
        submitButton.setEnabled(false);
        submitButton.setBackgroundColor(getResources().getColor(R.color.dimgray));

        agreeCheckBox = (CheckBox)findViewById(R.id.checkBoxIagree);
        agreeCheckBox.setChecked(false);
        // 只有协议确认成功，按钮才是可以使用的
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked enables the button in the app colour; unchecked disables it and turns it
                // grey again.
                if(isChecked){
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundColor(getResources().getColor(R.color.AppColor));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundColor(getResources().getColor(R.color.dimgray));
                }
            }
        });


        createEmailInput.setHint("Email address");      // 邮件地址提示
        createPasswordInput.setHint("Password");
        createVerifyInput.setHint("Verify Password");

        if( testMode ){                                 // 列表假数据，确认可以省略一些输入工作
            createEmailInput.setText("tester@mail.example");
            createPasswordInput.setText("Password");
            createVerifyInput.setText("Password");
        }

        // Privacy Policy
        TextView privacyView =  (TextView) findViewById(R.id.textViewPrivacyPolicy);
        // The link covers privacySpanStart to privacySpanEnd; EXCLUSIVE_EXCLUSIVE keeps text added
        // at either edge from joining the span.
        SpannableString spannableString = new SpannableString(privacyText);
        spannableString.setSpan(new URLSpan(termsUrl),
                privacySpanStart, privacySpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyView.setText(spannableString);
        // Without LinkMovementMethod the link would still be drawn, but tapping it would not open
        // termsUrl.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());

        // 密码是否公开观察
        passwordToggle.setImageResource(R.drawable.password_off);
        passwordHidden = true;
        createPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        createVerifyInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        passwordToggle.setBackgroundColor(Color.TRANSPARENT);
        // 同时修改密码和确认密码
        passwordToggle.setOnClickListener( new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes both password fields in one tap, so the password and its confirmation
                // are shown or hidden together.
                if(passwordHidden) {
                    passwordToggle.setImageResource(R.drawable.password_on);	// 明文
                    passwordHidden = false;
                    createPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    createVerifyInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordToggle.setImageResource(R.drawable.password_off);	// 密码
                    passwordHidden = true;
                    createPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    createVerifyInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                createPasswordInput.setSelection(createPasswordInput.getText().length());
                createVerifyInput.setSelection( createVerifyInput.getText().length());
            }
        });

    }


    @Override
    public void onBackPressed() {
        // Back acts like the skip button, marking loggedIn and finishing with 10002, but it leaves
        // the skip count unchanged.
        appState.loggedIn = true;
        Intent intent = new Intent();
        setResult(10002, intent);
        finish();
    }

    /* ************************************************
     * 1、disable title
     * 2、create log in view
     *********************************************** */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Myinfo", " ");
        Log.d("Myinfo", "-----");
        Log.d("Myinfo", "-----LoginActivity");

        // The window feature must be requested before any content is set, so this call comes
        // before showLogin.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The preferences and the Global state are both set before showLogin, because showLogin
        // reads the skip key and the saved account.
        preferences = getSharedPreferences("UserLogin", MODE_PRIVATE);
        appState = (Global)getApplicationContext();

        showLogin();
    }


}
