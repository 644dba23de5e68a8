/*
 * Receives devices parsed from a check reply, or null on failure.
 */
package com.echo.client.callback;

import com.echo.client.model.Device;

import java.util.List;

public interface DeviceListCallback {
    void onDevicesLoaded(List<Device> list);
}
