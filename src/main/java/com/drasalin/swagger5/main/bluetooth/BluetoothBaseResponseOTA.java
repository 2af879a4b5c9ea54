package com.drasalin.swagger5.main.bluetooth;

import com.base.main.sys.Console;
import com.lannerix.service.BluetoothOTAListener;

/**
 * Logging-only default for the OTA listener; override the callbacks needed, such as progress,
 * otaFinish and otaFail, and the rest stay as log lines.
 */
public class BluetoothBaseResponseOTA implements BluetoothOTAListener {
    private final String TAG = "蓝牙回调";

    @Override
    public void leScanListener(String macString, String nameString) {
        Console.logWarn(TAG, "leScanListener:"+macString+" | "+nameString);

    }

    @Override
    public void disconnectListener(String type, String nameString) {
        Console.logWarn(TAG, "disconnectListener:"+type+" | "+nameString);

    }

    @Override
    public void deviceClose(String deviceAddress, String nameString) {
        Console.logWarn(TAG, "deviceClose:"+deviceAddress+" | "+nameString);

    }

    @Override
    public void connectListener(String type, String nameString) {
        Console.logWarn(TAG, "connectListener:"+type+" | "+nameString);

    }

    @Override
    public void connectFailListener(int type, String nameString) {
        Console.logWarn(TAG, "connectFailListener:"+nameString+" | "+type);

    }

    @Override
    public void onUnknownError() {
        Console.logWarn(TAG, "onUnknownError");

    }

    @Override
    public void displayStats(int speed, int printLen, long costTime, int progress) {
        // Logged with no label, only the four numbers in order speed, printLen, costTime,
        // progress.
        Console.logWarn(TAG, speed+" | "+printLen+" | "+costTime+" | "+progress);

    }

    @Override
    public void otaFinish() {
        Console.logWarn(TAG, "otaFinish");

    }

    @Override
    public void progress(short progress) {
        Console.logWarn(TAG, "progress: "+progress);
    }

    @Override
    public void queryVersion(String address, String version) {
        // Address and version are joined with no separator, so the two values run together in the
        // log.
        Console.logWarn(TAG, "version: "+address+version);
    }

    @Override
    public void onCheckPassword(int i, boolean b) {
        Console.logWarn(TAG, "checkPassword: "+i+"|"+b);
    }

    @Override
    public void onConnectControllerSuccess() {
        Console.logWarn(TAG, "onConnectControllerSuccess: success");
    }

    @Override
    public void onDeleteRom(int i, boolean b) {
        Console.logWarn(TAG, "onDeleteRom: "+i+"|"+b);
    }

    @Override
    public void otaFail() {
        Console.logWarn(TAG, "otaFail");
    }
}
