/*
 * Maps each network connection kind to the integer code exchanged with the device service.
 */
package com.echo.client;

public class ConnectTypes {

    public enum ConnectType {
        WLANConnectedType(0),
        WWANConnectedType(1);

        private int code;

        ConnectType(int code){
            this.code = code;
        }

        public int getCode(){
            return code;
        }

    }
}
