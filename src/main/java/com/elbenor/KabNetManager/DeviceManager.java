package com.elbenor.KabNetManager;

import org.json.JSONObject;

/**
 * Links one device of the account to the first voice service (updateDevice with "isAlexa" true
 * links it, false unlinks it) and renames a linked device by its ID. Replies come on the main
 * thread, as for AccountManager.
 */
public class DeviceManager {

    public interface DeviceCallback extends AccountManager.AccountCallback {
    }

    private static DeviceManager instance;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void updateDevice(String email, String password, JSONObject device, DeviceCallback callback) {
        JSONObject body = AccountManager.account(email, password);
        AccountManager.put(body, "device", device);
        AccountManager.getInstance().post("/device/update", body, callback);
    }

    public void renameDevice(String id, String name, DeviceCallback callback) {
        JSONObject body = new JSONObject();
        AccountManager.put(body, "ID", id);
        AccountManager.put(body, "Name", name);
        AccountManager.getInstance().post("/device/rename", body, callback);
    }
}
