/*
 * Client for a remote device service that sends a PIN plus device details as JSON and passes the
 * reply to a callback the caller supplies. init must run once to create the shared instance and
 * HttpClient, and getInstance fails until it has. Each request method builds a body of the form
 * {user_pin, devices:[...]}, posts it synchronously through HttpClient.postJson to a path under
 * url(), and reports errors through the same callback instead of throwing.
 */
package com.echo.client;

import com.echo.client.ConnectTypes.ConnectType;
import com.echo.client.model.Device;
import com.echo.client.callback.DeviceListCallback;
import com.echo.client.callback.FreshPinCallback;
import com.echo.client.callback.SettingCallback;
import com.echo.client.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EchoApi {

    private static HttpClient http;
    private static EchoApi instance;

    private EchoApi() {
    }

    /**
     * The service's address; a run or a test points it elsewhere with -Dwion.echo.url.
     */
    private static String url() {
        return System.getProperty("wion.echo.url", "https://api.device-service.example");
    }

    /**
     * Only the first call succeeds and a second call throws, so the HttpClient created here is
     * shared by every later request.
     */
    public static void init() {
        if (instance != null) {
            throw new IllegalStateException("you've already init");
        }
        instance = new EchoApi();
        http = new HttpClient();
    }

    /**
     * Throws until init has run; the instance is never created lazily.
     */
    public static EchoApi getInstance() {
        EchoApi obj = instance;
        if (obj == null) {
            throw new IllegalStateException("you have to call init first");
        }
        return obj;
    }

    /**
     * Reports the reply's status_code and description. When a key is missing, optInt gives 0 and
     * optString gives an empty string, so a code of 0 does not by itself prove the key was
     * present. Any failure, such as a network error or a null list, is reported as code -1 with
     * the exception text.
     */
    public void freshPin(String password, List<Device> devices, FreshPinCallback callback) {
        try {
            JSONArray devs = new JSONArray();
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                JSONObject device_jso = new JSONObject();
                device_jso.put("name", device.getName());
                device_jso.put("mac", device.getMac());
                device_jso.put("sn", device.getSn());
                device_jso.put("p2p", device.getP2p());
                // The switch is sent as 1 or 0 rather than as a JSON boolean.
                device_jso.put("echo_switch", device.isEchoSwitch() ? 1 : 0);
                devs.put(device_jso);
            }
            JSONObject param = new JSONObject();
            param.put("user_pin", password);
            param.put("devices", devs);
            JSONObject jsonObject = http.postJson(url() + "/node/fresh_pin/examplecorp", param.toString());
            callback.onResult(jsonObject.optInt("status_code"), jsonObject.optString("description"));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(-1, e.toString());
        }
    }

    public void checkPin(String password, List<Device> devices, DeviceListCallback callback) {
        try {
            JSONArray devs = new JSONArray();
            for (Device device : devices) {
                JSONObject device_jso = new JSONObject();
                device_jso.put("mac", device.getMac());
                // Sends 0 for WLAN and 1 for WWAN. A device with no connect type throws here, and
                // the whole call then ends with a null list.
                device_jso.put("connect_status", device.getConnectType().getCode());
                device_jso.put("companyName", "examplecorp");
                devs.put(device_jso);
            }
            JSONObject param = new JSONObject();
            param.put("user_pin", password);
            param.put("devices", devs);
            JSONObject jsonObject = http.postJson(url() + "/node/check_pin", param.toString());
            List<Device> serverDevices = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("devices");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject device_jso = jsonArray.getJSONObject(i);
                    Device device = new Device();
                    device.setMac(device_jso.optString("mac"));
                    device.setEchoSwitch(device_jso.optInt("echo_switch") == 1);
                    // Only 0 maps to WLAN; any other code, such as 1 or 2, becomes WWAN.
                    device.setConnectType(device_jso.optInt("connect_status") == 0 ? ConnectType.WLANConnectedType : ConnectType.WWANConnectedType);
                    device.setValid(device_jso.optInt("valid") == 1);
                    serverDevices.add(device);
                }
                // A present but empty array yields an empty list, while a missing array or any
                // exception yields null, so callers can tell the two apart.
                callback.onDevicesLoaded(serverDevices);
            } else {
                callback.onDevicesLoaded(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onDevicesLoaded(null);
        }
    }

    /**
     * Sends this one device's switch state in a one-element devices array. It reports the reply
     * the same way freshPin does, with -1 on failure.
     */
    public void updateSetting(String password, Device device, SettingCallback callback) {
        try {
            JSONArray devs = new JSONArray();
            JSONObject device_jso = new JSONObject();
            device_jso.put("mac", device.getMac());
            device_jso.put("echo_switch", device.isEchoSwitch() ? 1 : 0);
            device_jso.put("companyName", "examplecorp");
            devs.put(device_jso);
            JSONObject param = new JSONObject();
            param.put("user_pin", password);
            param.put("devices", devs);
            JSONObject jsonObject = http.postJson(url() + "/node/echo/setting/update", param.toString());
            callback.onResult(jsonObject.optInt("status_code"), jsonObject.optString("description"));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(-1, e.toString());
        }
    }
}
