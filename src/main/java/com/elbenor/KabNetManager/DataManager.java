package com.elbenor.KabNetManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Links the account's devices to the second voice service: updateData links the devices of the
 * array (each named by its "ID"), deleteData unlinks them and renameData renames one. Replies come
 * on the main thread, as for AccountManager.
 */
public class DataManager {

    public interface DataCallback extends AccountManager.AccountCallback {
    }

    private static DataManager instance;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void updateData(String email, String password, JSONArray devices, DataCallback callback) {
        send("/data/update", email, password, devices, callback);
    }

    public void deleteData(String email, String password, JSONArray devices, DataCallback callback) {
        send("/data/delete", email, password, devices, callback);
    }

    public void renameData(String email, String password, String id, String name, DataCallback callback) {
        JSONObject body = AccountManager.account(email, password);
        AccountManager.put(body, "ID", id);
        AccountManager.put(body, "Name", name);
        AccountManager.getInstance().post("/data/rename", body, callback);
    }

    private void send(String path, String email, String password, JSONArray devices, DataCallback callback) {
        JSONObject body = AccountManager.account(email, password);
        AccountManager.put(body, "devices", devices);
        AccountManager.getInstance().post(path, body, callback);
    }
}
