/*
 * Callback interface for Bluetooth connection, disconnection, connection failure, scan results and
 * device-close events, each reported with a device address.
 */
package com.lannerix.service;

public interface BluetoothLibListener {
    void connectListener(String address, String name);//成功连接蓝牙
    void disconnectListener(String address, String name);//断开蓝牙连接
    void onUnknownError();
    void connectFailListener(int resultCode, String address);
    void leScanListener(String address, String name);
    void deviceClose(String address, String message);

}
