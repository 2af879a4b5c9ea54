/*
 * Wraps a single BluetoothService in a lazily created singleton for device control. start checks
 * location permission and Bluetooth state before scanning, connect registers a listener and
 * connects by MAC address, and the configuration methods send settings built from a SwaggerBean.
 * It also keeps scanning and connection flags that change only when callers use the setters. Apart
 * from the permission check, logging and those flags, calls go straight to the service.
 */
package com.drasalin.swagger5.main.bluetooth;

import android.app.Activity;
import android.os.Handler;

import com.base.main.sys.BaseApplication;
import com.base.main.sys.Console;
import com.base.util.AndroidUtil;
import com.drasalin.swagger5.bean.SwaggerBean;
import com.lannerix.service.BluetoothResponsesListener;
import com.lannerix.service.BluetoothService;

public class BluetoothUtil extends Handler {
    private final String TAG = BluetoothUtil.class.getName();
    private static BluetoothUtil mBluetoothUtil;
    private static BluetoothService mBluetoothService;

    /**
     * These flags are written only through setScan and setConnect, and nothing here updates them
     * from service callbacks, so isConnect reports what a caller last set rather than asking the
     * service as BluetoothOTAUtil does.
     */
    private boolean isConnect;//是否连接
    private boolean isScan;

    public static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 9998;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 9999;

    private BluetoothUtil() {

    }

    public static BluetoothUtil getInstance() {
        if (mBluetoothUtil == null) {
            mBluetoothUtil = new BluetoothUtil();
            // The service is obtained with the application context, so it does not hold on to any
            // Activity passed to start.
            mBluetoothService = BluetoothService.getInstance(BaseApplication.applicationContext);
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
            return false;
        }
        return true;
    }

    /**
     * 开始扫描
     */
    public synchronized boolean start(Activity mContext, BluetoothResponsesListener listener) {
        if (checkPermissionsAndOpen(mContext)) {
            Console.log(TAG, "开始扫描");
            mBluetoothService.startLeScan(listener);
            return true;
        }

        return false;
    }

    /**
     * 开始扫描
     */
    public boolean start(Activity mContext, BluetoothBaseResponse listener) {
        if (checkPermissionsAndOpen(mContext)) {
            Console.log(TAG, "开始扫描");
            mBluetoothService.startLeScan(listener);
            return true;
        }

        return false;
    }

    public BluetoothService getBluetoothService() {
        return mBluetoothService;
    }


    /**
     * 清除蓝牙缓存
     */
    public void cleanScanCache() {
        mBluetoothService.cleanScanCache();
    }


    /*
     * 设备连接
     *
     * @param macString   设备的mac地址
     * @param btListener
     * @return
     */
    public boolean connect(String macString, BluetoothResponsesListener btListener) {
        Console.log(TAG, "请求连接到设备:" + macString);
        mBluetoothService.setBtListener(btListener);
        // Returns the service's result for the connect request, unlike the OTA helper, whose
        // connect returns nothing.
        return mBluetoothService.connect(macString);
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

    //验证设备
    public void checkPassword() {

        // Takes no password, unlike BluetoothOTAUtil.checkConnectPassword, so the service decides
        // what is sent.
        mBluetoothService.checkPassword();
    }


    public boolean isScan() {
        return isScan;
    }

    public void setScan(boolean scan) {
        isScan = scan;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public boolean isConnect() {
        return isConnect;
    }


    //----------------------------配置命令--------------------------------
    public void setSwaggerState(SwaggerBean swaggerBean) {

        mBluetoothService.setSwaggerState(swaggerBean);
    }

    // -------------------------------------设置调光-----------------------------------------

    /**
     * 设置调光
     *
     * @param enable
     * @param swaggerBean
     * @param position
     */
    public void light(boolean enable, SwaggerBean swaggerBean, int position) {

        // Each setting method passes its flag or value, the bean and the position to the service
        // unchanged; this class does no range checks on value, gear or type.
        mBluetoothService.light(enable, swaggerBean, position);
    }

    /**
     * 设置零启动
     *
     * @param enable
     * @param swaggerBean
     * @param position
     */
    public void zeroStart(boolean enable, SwaggerBean swaggerBean, int position) {

        mBluetoothService.zeroStart(enable, swaggerBean, position);
    }

    /**
     * 设置定速巡航
     *
     * @param enable
     * @param swaggerBean
     * @param position
     */
    public void autoCriuse(boolean enable, SwaggerBean swaggerBean, int position) {

        mBluetoothService.autoCriuse(enable, swaggerBean, position);
    }

    /**
     * 设置自动关机
     *
     * @param value
     * @param swaggerBean
     * @param position
     */
    public void setCloseTime(int value, SwaggerBean swaggerBean, int position) {
        mBluetoothService.setCloseTime(value, swaggerBean, position);
    }

    /**
     * 设置档位
     *
     * @param gear
     * @param swaggerBean
     * @param position
     */
    public void gear(int gear, SwaggerBean swaggerBean, int position) {
        mBluetoothService.gear(gear, swaggerBean, position);
    }

    /**
     * 设置车轮锁
     *
     * @param enable
     * @param swaggerBean
     * @param position
     */
    public void wheelLock(boolean enable, SwaggerBean swaggerBean, int position) {
        mBluetoothService.wheelLock(enable, swaggerBean, position);
    }

    public void resetDevice(int type) {

        mBluetoothService.resetDevice(type);
    }

    public void setUnit(boolean enable, SwaggerBean swaggerBean, int position) {

        // Follows the same pattern as the other settings: the enable flag, bean and position go
        // through untouched.
        mBluetoothService.setUnit(enable, swaggerBean, position);
    }

    public void ping(int count) {
        // count is passed straight through, with no check for zero or negative values.
        mBluetoothService.ping(count);
    }
}
