package com.lannerix.service;

/**
 * Listener for normal device control; it repeats the onCheckPassword callback of the update
 * listener.
 */
public interface BluetoothResponsesListener extends BluetoothLibListener {
    void onCheckPassword(int mode, boolean isSuccess);//0:频繁错误导致密码禁止，1:成功，2:错误,3:断电包
    void onDeviceState();//Get the device status.
}
