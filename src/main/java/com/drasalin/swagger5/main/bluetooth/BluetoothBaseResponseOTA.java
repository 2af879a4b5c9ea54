/*
 * Logs each OTA listener callback as a warning and takes no other action, covering scan,
 * connection, progress, version, password, controller and ROM events; an instance can be passed to
 * BluetoothOTAUtil's start or connect. It mirrors BluetoothBaseResponse for the shared callbacks
 * and adds the firmware-transfer ones.
 */
package com.drasalin.swagger5.main.bluetooth;

import com.base.main.sys.Console;
import com.lannerix.service.BluetoothOTAListener;

public class BluetoothBaseResponseOTA implements BluetoothOTAListener {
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
        // The name is logged before the type here too, the reverse of the parameter order.
        Console.logWarn(TAG, "connectFailListener:"+nameString+" | "+type);

    }

    @Override
    public void onUnknownError() {
        Console.logWarn(TAG, "onUnknownError");

    }

    @Override
    public void displayStats(int speed, int printLen, long costTime, int progress) {
        // The four statistics are logged without labels, in the order speed, printLen, costTime,
        // progress, so a line such as 20 | 512 | 300 | 45 has to be read by position.
        Console.logWarn(TAG, speed+" | "+printLen+" | "+costTime+" | "+progress);

    }

    @Override
    public void otaFinish() {
        Console.logWarn(TAG, "otaFinish");

    }

    @Override
    public void progress(short progress) {
        // This progress arrives as a short, separate from the int progress that displayStats
        // receives.
        Console.logWarn(TAG, "progress: "+progress);
    }

    @Override
    public void queryVersion(String sVersion, String bootVer) {
        // The two versions are joined with no separator, so they run together in the log.
        Console.logWarn(TAG, "version: "+sVersion+bootVer);
    }

    @Override
    public void onCheckPassword(int mode, boolean isSuccess) {
        Console.logWarn(TAG, "checkPassword: "+mode+"|"+isSuccess);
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
