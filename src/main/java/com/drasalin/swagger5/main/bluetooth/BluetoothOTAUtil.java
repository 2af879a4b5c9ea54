/*
 * Wraps a single BluetoothOTA service in a lazily created singleton for firmware updates. A caller
 * first gets the instance; start then checks location permission and Bluetooth state before
 * scanning, and connect registers a listener and connects by MAC address. The program methods push
 * a bin file either to the device or, through a separate controller path, to its controller. Apart
 * from logging and the permission check, the remaining methods forward straight to the service and
 * return its answer.
 */
package com.drasalin.swagger5.main.bluetooth;

import android.app.Activity;
import android.os.Handler;

import com.base.main.sys.BaseApplication;
import com.base.main.sys.Console;
import com.base.util.AndroidUtil;
import com.lannerix.service.BluetoothOTA;
import com.lannerix.service.BluetoothOTAListener;

import java.io.File;

public class BluetoothOTAUtil extends Handler {
    private final String TAG = BluetoothOTAUtil.class.getName();
    /**
     * Both statics are set together on the first getInstance call; methods that use the service
     * depend on that call, because the private constructor alone leaves the service null.
     */
    private static BluetoothOTAUtil mBluetoothUtil;
    private static BluetoothOTA mBluetoothService;

    /**
     * Request codes handed to the location check and the Bluetooth enable request, letting the
     * Activity tell their results apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 9998;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 9999;

    private BluetoothOTAUtil() {

    }

    public static BluetoothOTAUtil getInstance() {
        if (mBluetoothUtil == null) {
            mBluetoothUtil = new BluetoothOTAUtil();
            mBluetoothService = BluetoothOTA.getInstance(BaseApplication.applicationContext);
        }

        return mBluetoothUtil;
    }

    /**
     * 检查权限并打开蓝牙
     */
    public boolean checkPermissionsAndOpen(Activity mContext) {
        //检查当前权限
        if (!AndroidUtil.checkLocation(mContext, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION)) {
            return false;
        }

        //开启蓝牙
        if (!mBluetoothService.isBluetoothOpen()) {
            mBluetoothService.openBluetooth(mContext, MY_PERMISSIONS_REQUEST_BLUETOOTH);
            // A false result covers both a missing permission and Bluetooth that was switched off;
            // in the second case the enable request has only been started, so the caller has to
            // try again once the user answers.
            return false;
        }
        return true;
    }

    /**
     * 开始扫描
     */
    public boolean start(Activity mContext, BluetoothOTAListener listener) {
        if (checkPermissionsAndOpen(mContext)) {
            Console.log(TAG, "开始扫描");
            mBluetoothService.startLeScan(listener);
            return true;
        }

        return false;
    }

    public BluetoothOTA getBluetoothService() {
        return mBluetoothService;
    }


    /**
     * 清除蓝牙缓存
     */
    public void cleanScanCache() {
        mBluetoothService.cleanScanCache();
    }


    public boolean isConnect() {
        return mBluetoothService.isConnect();
    }

    /**
     * 设备连接
     *
     * @param macString   设备的mac地址
     * @param btListener
     */
    public void connect(String macString, BluetoothOTAListener btListener) {
        Console.log(TAG, "请求连接到设备:" + macString);
        // The listener is installed before connecting so that callbacks from this attempt reach
        // it.
        mBluetoothService.setBtListener(btListener);
        mBluetoothService.connect(macString);
    }


    /**
     * 停止扫描蓝牙
     */
    public void stopScan() {
        Console.log(TAG, "请求停止扫描蓝牙");
        mBluetoothService.stopLeScan();
    }


    public void stopScanAndDisconnect() {
        Console.log(TAG, "请求停止蓝牙连接&扫描");
        mBluetoothService.stopScanAndDisconnect();
    }


    public void startProgram(File binFile) {
        Console.log(TAG, "开始下载bin");
        mBluetoothService.startOTA(binFile);
    }

    public boolean isProgramming() {
        return mBluetoothService.isProgramming();
    }

    public boolean queryVersion() {

        return mBluetoothService.queryVersion();
    }

    public boolean queryControllerVersion() {

        return mBluetoothService.queryControllerVersion();
    }

    public boolean isDown() {
        return mBluetoothService.isDown();
    }

    public String getFileVersion(File file) {
        return mBluetoothService.getFileVersion(file);
    }

    public boolean checkConnectPassword(String password) {

        // Takes exactly the first five characters, so "12345" becomes '1' through '5'; any further
        // characters are ignored and a shorter string throws StringIndexOutOfBoundsException.
        return mBluetoothService.checkConnectPassword(password.charAt(0), password.charAt(1),
                password.charAt(2), password.charAt(3), password.charAt(4));
    }


    public boolean connectController() {
        return mBluetoothService.connectController();
    }

    public boolean deleteRom() {
        return mBluetoothService.deleteRom();
    }


    public void startControllerProgrammer(File binFile) {
        Console.log(TAG, "开始下载控制器bin");

        mBluetoothService.startControllerOTA(binFile);
    }

    public boolean finishControllerOTA() {
        return mBluetoothService.finishControllerOTA();
    }
}
