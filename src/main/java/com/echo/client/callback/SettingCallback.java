/*
 * Receives the setting update's status code and message, -1 on failure.
 */
package com.echo.client.callback;

public interface SettingCallback {
    void onResult(int code, String msg);
}
