/*
 * Mutable holder for one device's details, passed both ways through EchoApi. freshPin reads name,
 * mac, sn, p2p and the echo switch. checkPin sends mac and connect type, then builds new instances
 * from the reply with mac, echo switch, connect type and validity set. updateSetting reads mac and
 * the echo switch.
 */
package com.echo.client.model;

import com.echo.client.ConnectTypes.ConnectType;

public class Device {

    private String name;

    private String mac;
    private String sn;
    private String p2p;
    private boolean echoSwitch;
    private boolean valid;
    /**
     * Stays null until set, and checkPin needs it to be non-null.
     */
    private ConnectType connectType;

    public String getName() {
        return name;
    }

    public void setConnectType(ConnectType connectType) {
        this.connectType = connectType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEchoSwitch(boolean echoSwitch) {
        this.echoSwitch = echoSwitch;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getP2p() {
        return p2p;
    }

    public void setP2p(String p2p) {
        this.p2p = p2p;
    }

    public boolean isEchoSwitch() {
        return echoSwitch;
    }

    public ConnectType getConnectType() {
        return connectType;
    }
}
