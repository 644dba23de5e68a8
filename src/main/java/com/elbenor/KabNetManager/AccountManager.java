package com.elbenor.KabNetManager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the account service: sign in, new accounts, password reset and the account's device
 * list. Every request is a JSON POST; the reply's "code" is handed to the callback on the main
 * thread with the reply object, or -1 and an empty object when the server cannot be reached.
 */
public class AccountManager {

    public interface AccountCallback {
        void onResult(int code, JSONObject json);
    }

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static AccountManager instance;

    private OkHttpClient client;
    private OkHttpClient longClient;

    private AccountManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        longClient = client.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    // 200 with the account's devices in "data", 401 unknown email, 402 wrong password
    public void login(String email, String password, AccountCallback callback) {
        post(client, "/user/login", account(email, password), callback);
    }

    public void loginWithLongTimeout(String email, String password, AccountCallback callback) {
        post(longClient, "/user/login", account(email, password), callback);
    }

    // 200, or 300 when the email is already registered
    public void addUser(String email, String password, AccountCallback callback) {
        post(client, "/user/add", account(email, password), callback);
    }

    // 200 when the code has been mailed, 401 unknown email, 300 mail not delivered
    public void requestPasswordReset(String email, AccountCallback callback) {
        post(client, "/user/reset", account(email, null), callback);
    }

    // 200, 402 wrong code, 405 code timed out
    public void setNewPassword(String email, String password, String code, AccountCallback callback) {
        JSONObject body = account(email, password);
        put(body, "code", code);
        post(client, "/user/password", body, callback);
    }

    // Replaces the account's device list
    public void updateData(String email, String password, JSONArray devices, AccountCallback callback) {
        JSONObject body = account(email, password);
        put(body, "data", devices);
        post(client, "/user/data", body, callback);
    }

    static JSONObject account(String email, String password) {
        JSONObject body = new JSONObject();
        put(body, "email", email);
        put(body, "password", password);
        return body;
    }

    static void put(JSONObject body, String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void post(String path, JSONObject body, AccountCallback callback) {
        post(client, path, body, callback);
    }

    private void post(OkHttpClient http, String path, JSONObject body, final AccountCallback callback) {
        // The account service; DeviceManager and DataManager use the same host
        String url = System.getProperty("wion.account.url", "https://api.account-service.example");
        Request request = new Request.Builder().url(url + path)
                .post(RequestBody.create(JSON_TYPE, body.toString())).build();
        http.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply(-1, new JSONObject(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code;
                JSONObject json;
                try {
                    json = new JSONObject(response.body().string());
                    code = json.optInt("code", response.code());
                } catch (IOException e) {
                    json = new JSONObject();
                    code = -1;
                } catch (JSONException e) {
                    json = new JSONObject();
                    code = response.code() == 200 ? 400 : response.code();
                } finally {
                    response.close();
                }
                reply(code, json, callback);
            }
        });
    }

    private void reply(final int code, final JSONObject json, final AccountCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, json);
            }
        });
    }
}
