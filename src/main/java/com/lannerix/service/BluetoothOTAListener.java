/*
 * Extends the base Bluetooth callbacks with password-check, controller-connection, version,
 * ROM-deletion, progress, failure, completion and transfer-statistics callbacks for a device
 * update.
 */
package com.lannerix.service;

public interface BluetoothOTAListener extends BluetoothLibListener {

    /**Password Free*/
    void onCheckPassword(int mode, boolean isSuccess);//0:频繁错误导致密码禁止，1:成功，2:错误,3:断电包
    /**Connected inform*/
    void onConnectControllerSuccess();//成功连接控制器
    void queryVersion(String sVersion, String bootVer);//查询设备返回的硬件和软件版本
    void onDeleteRom(int index, boolean isSuccess);
    void progress(short percentage);
    void otaFail();
    void otaFinish();
    void displayStats(int totalTime, int totalSize, long time, int speed);
}
