// Stand-in for the account and voice-service server, which cannot be had here (see the class comment).
package com.elbenor.KabNetManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account service (not the real server): a plain HTTP server on 127.0.0.1 that
 * answers AccountManager, DeviceManager and DataManager. It keeps the accounts with their device
 * lists, one 8-digit reset code per account (the newest request's, written to the log as the mail
 * would carry it), and the devices linked to each voice service: "device" for DeviceManager and
 * "data" for DataManager, each keyed by the device's "ID". Every reply is a JSON object whose
 * "code" is the result the clients hand on.
 */
public class AccountServer {

    public static final long CODE_LIFETIME = 30 * 60 * 1000L;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    // email -> {"password", "data"}
    private final JSONObject accounts = new JSONObject();
    // email -> {"code", "time"}
    private final JSONObject resetCodes = new JSONObject();
    // "device" and "data" -> {ID -> device}
    private final JSONObject linked = new JSONObject();

    // port 0 picks a free port
    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        try {
            linked.put("device", new JSONObject());
            linked.put("data", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // The value for the system property "wion.account.url"
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // null when there is no such account
    public synchronized String getPassword(String email) {
        JSONObject account = accounts.optJSONObject(email);
        return account == null ? null : account.optString("password");
    }

    public synchronized JSONArray getDevices(String email) {
        JSONObject account = accounts.optJSONObject(email);
        return account == null ? null : account.optJSONArray("data");
    }

    // The code of the last reset request, null when none is pending
    public synchronized String getResetCode(String email) {
        JSONObject reset = resetCodes.optJSONObject(email);
        return reset == null ? null : reset.optString("code");
    }

    // The device linked to service "device" or "data" under this ID, null when none is
    public synchronized JSONObject getLinked(String service, String id) {
        return linked.optJSONObject(service).optJSONObject(id);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        int code;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            code = answer(exchange.getRequestURI().getPath(), body, reply);
        } catch (JSONException e) {
            code = 400;
        }
        byte[] bytes;
        try {
            bytes = reply.put("code", code).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code == 404 ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private int answer(String path, JSONObject body, JSONObject reply) throws JSONException {
        String email = body.optString("email");
        int check;
        switch (path) {
            case "/user/add":
                if (accounts.has(email)) {
                    return 300;
                }
                JSONObject account = new JSONObject();
                account.put("password", body.getString("password"));
                account.put("data", new JSONArray());
                accounts.put(body.getString("email"), account);
                return 200;
            case "/user/login":
                check = check(body);
                if (check == 200) {
                    reply.put("data", accounts.getJSONObject(email).getJSONArray("data"));
                }
                return check;
            case "/user/reset":
                if (!accounts.has(email)) {
                    return 401;
                }
                String resetCode = String.format("%08d", random.nextInt(100000000));
                resetCodes.put(email, new JSONObject().put("code", resetCode).put("time", System.currentTimeMillis()));
                System.out.println("AccountServer: mail to " + email + ": your authentication code is " + resetCode);
                return 200;
            case "/user/password":
                JSONObject reset = resetCodes.optJSONObject(email);
                if (reset == null || !reset.getString("code").equals(body.getString("code"))) {
                    return 402;
                }
                resetCodes.remove(email);
                if (System.currentTimeMillis() - reset.getLong("time") > CODE_LIFETIME) {
                    return 405;
                }
                accounts.getJSONObject(email).put("password", body.getString("password"));
                return 200;
            case "/user/data":
                check = check(body);
                if (check == 200) {
                    accounts.getJSONObject(email).put("data", body.getJSONArray("data"));
                }
                return check;
            case "/device/update":
                check = check(body);
                if (check == 200) {
                    JSONObject device = body.getJSONObject("device");
                    if (device.optBoolean("isAlexa")) {
                        linked.getJSONObject("device").put(device.getString("ID"), device);
                    } else {
                        linked.getJSONObject("device").remove(device.getString("ID"));
                    }
                }
                return check;
            case "/device/rename":
                JSONObject named = linked.getJSONObject("device").optJSONObject(body.getString("ID"));
                if (named == null) {
                    return 401;
                }
                named.put("Name", body.getString("Name"));
                return 200;
            case "/data/update":
            case "/data/delete":
                check = check(body);
                if (check == 200) {
                    JSONArray devices = body.getJSONArray("devices");
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject device = devices.getJSONObject(i);
                        if (path.equals("/data/update")) {
                            linked.getJSONObject("data").put(device.getString("ID"), device);
                        } else {
                            linked.getJSONObject("data").remove(device.getString("ID"));
                        }
                    }
                }
                return check;
            case "/data/rename":
                check = check(body);
                if (check != 200) {
                    return check;
                }
                JSONObject data = linked.getJSONObject("data").optJSONObject(body.getString("ID"));
                if (data == null) {
                    return 401;
                }
                data.getJSONObject("properties").getJSONObject("name").put("name", body.getString("Name"));
                return 200;
            default:
                return 404;
        }
    }

    // 200 when email and password match an account, 401 for an unknown email, 402 for a wrong password
    private int check(JSONObject body) throws JSONException {
        JSONObject account = accounts.optJSONObject(body.optString("email"));
        if (account == null) {
            return 401;
        }
        return account.getString("password").equals(body.optString("password")) ? 200 : 402;
    }

    // Runs the stand-in on the port given (or a free one) until the process ends
    public static void main(String[] args) throws IOException {
        AccountServer accountServer = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        accountServer.start();
        System.out.println("AccountServer: listening on " + accountServer.getUrl());
    }
}
