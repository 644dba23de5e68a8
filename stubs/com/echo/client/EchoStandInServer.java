// Stand-in for the device service that EchoApi calls, which cannot be had here: a plain HTTP
// server on 127.0.0.1, on a port chosen at start. It keeps, per PIN, the devices that fresh_pin
// registered; check_pin answers from that store and setting/update changes the stored switch.
// Point EchoApi at it with -Dwion.echo.url=<url()>.
package com.echo.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EchoStandInServer {

    private interface Call {
        JSONObject run(String pin, JSONArray devices) throws JSONException;
    }

    private final HttpServer server;
    // PIN -> mac -> the device as fresh_pin sent it, with its stored echo_switch and connect_status
    private final Map<String, Map<String, JSONObject>> pins = new HashMap<>();

    public EchoStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/node/fresh_pin/examplecorp", exchange -> answer(exchange, this::freshPin));
        server.createContext("/node/check_pin", exchange -> answer(exchange, this::checkPin));
        server.createContext("/node/echo/setting/update", exchange -> answer(exchange, this::updateSetting));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject freshPin(String pin, JSONArray devices) throws JSONException {
        Map<String, JSONObject> registered = new HashMap<>();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            registered.put(device.getString("mac"), device);
        }
        pins.put(pin, registered);
        return status(200, registered.size() + " devices registered");
    }

    private JSONObject checkPin(String pin, JSONArray devices) throws JSONException {
        Map<String, JSONObject> registered = pins.get(pin);
        if (registered == null) {
            return status(404, "pin not registered");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject asked = devices.getJSONObject(i);
            JSONObject device = registered.get(asked.optString("mac"));
            if (device != null) {
                device.put("connect_status", asked.optInt("connect_status"));
            }
            JSONObject item = new JSONObject();
            item.put("mac", asked.optString("mac"));
            item.put("echo_switch", device == null ? 0 : device.optInt("echo_switch"));
            item.put("connect_status", device == null ? asked.optInt("connect_status") : device.getInt("connect_status"));
            item.put("valid", device == null ? 0 : 1);
            list.put(item);
        }
        return status(200, "ok").put("devices", list);
    }

    private JSONObject updateSetting(String pin, JSONArray devices) throws JSONException {
        Map<String, JSONObject> registered = pins.get(pin);
        int changed = 0;
        for (int i = 0; i < devices.length(); i++) {
            JSONObject asked = devices.getJSONObject(i);
            JSONObject device = registered == null ? null : registered.get(asked.optString("mac"));
            if (device != null) {
                device.put("echo_switch", asked.optInt("echo_switch"));
                changed++;
            }
        }
        return changed == 0 ? status(404, "device not registered under this pin") : status(200, "setting updated");
    }

    private static JSONObject status(int code, String description) throws JSONException {
        return new JSONObject().put("status_code", code).put("description", description);
    }

    private void answer(HttpExchange exchange, Call call) throws IOException {
        String reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String pin = request.optString("user_pin", null);
            JSONArray devices = request.optJSONArray("devices");
            reply = (pin == null || devices == null ? status(400, "user_pin and devices are required") : call.run(pin, devices)).toString();
        } catch (JSONException e) {
            reply = "{\"status_code\":400,\"description\":\"bad request\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
