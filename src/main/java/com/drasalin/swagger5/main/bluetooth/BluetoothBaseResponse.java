/*
 * Logs each Bluetooth response callback as a warning under one shared tag and does nothing else,
 * so an instance can be handed to BluetoothUtil's start or connect as a default listener, or
 * subclassed to override only the callbacks that matter.
 */
package com.drasalin.swagger5.main.bluetooth;

import com.base.main.sys.Console;
import com.lannerix.service.BluetoothResponsesListener;

public class BluetoothBaseResponse implements BluetoothResponsesListener {
    /**
     * Same tag text as BluetoothBaseResponseOTA, so output from both listeners lands under one
     * tag.
     */
    private final String TAG = "蓝牙回调";

    @Override
    public void leScanListener(String macString, String nameString) {
        Console.logWarn(TAG, "leScanListener:"+macString+" | "+nameString);

    }

    @Override
    public void disconnectListener(String macString, String nameString) {
        Console.logWarn(TAG, "disconnectListener:"+macString+" | "+nameString);

    }

    @Override
    public void deviceClose(String deviceAddress, String nameString) {
        Console.logWarn(TAG, "deviceClose:"+deviceAddress+" | "+nameString);

    }

    @Override
    public void connectListener(String macString, String nameString) {
        Console.logWarn(TAG, "connectListener:"+macString+" | "+nameString);

    }

    @Override
    public void connectFailListener(int type, String nameString) {
        // Unlike the other callbacks, the name is logged before the numeric type, so a failure
        // reads as name | type.
        Console.logWarn(TAG, "connectFailListener:"+nameString+" | "+type);

    }

    @Override
    public void onUnknownError() {
        Console.logWarn(TAG, "onUnknownError");


    }

    @Override
    public void onDeviceState() {
        Console.logWarn(TAG, "onDeviceState:");


    }

    @Override
    public void onCheckPassword(int mode, boolean isSuccess) {
        Console.logWarn(TAG, "onCheckPassword:"+mode+" | "+isSuccess);

    }
}
