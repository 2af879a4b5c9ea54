/*
 * Singleton facade that forwards scanning, connection, password and device-control calls to one
 * JYDBluetoothCore, obtained when the instance is built. Control setters take a mode: with mode 2
 * they store the new value in the given SwaggerBean and pass the whole bean to setButton; with any
 * other mode they pass the value and mode straight to the core. Listeners are handed to the core
 * unchanged.
 */
package com.lannerix.service;

import android.app.Activity;
import android.content.Context;

import com.drasalin.swagger5.bean.SwaggerBean;
import com.lannerix.core.JYDBluetoothCore;

public class BluetoothService{
    /**
     * Built on the first getInstance call and returned by every later call.
     */
    private static BluetoothService bluetoothService;
    private JYDBluetoothCore bluetoothCore;

    private BluetoothService(Context context){
        bluetoothCore = JYDBluetoothCore.getInstance(context);
    }
    public static BluetoothService getInstance(Context context){
        // Only the first caller's context reaches the core; contexts passed on later calls are
        // ignored.
        if(bluetoothService==null){
            bluetoothService=new BluetoothService(context);
        }
        return bluetoothService;
    }

    public boolean isBluetoothOpen(){
        return bluetoothCore.isBluetoothOpen();
    }
    public void openBluetooth(Activity activity, int requestCode){
        bluetoothCore.openBluetooth(activity, requestCode);
    }
    public void startLeScan(BluetoothResponsesListener listener){
        // The scan starts first and the core's scan cache is cleared afterwards, in that order.
        bluetoothCore.startLeScan(listener);
        bluetoothCore.cleanScanCache();
    }
    public void setBtListener(BluetoothResponsesListener listener){
        bluetoothCore.setBtListener(listener);
    }
    public void cleanScanCache(){
        bluetoothCore.cleanScanCache();
    }
    public void stopLeScan(){
        bluetoothCore.stopLeScan();
    }
    public void disconnect(){
        bluetoothCore.disconnect();
    }
    public void stopScanAndDisconnect(){
        bluetoothCore.stopScanAndDisconnect();
    }

    public boolean isConnect(){
        return bluetoothCore.isConnect();
    }

    /**
     * Returns the core's result unchanged; this layer adds no address checks.
     */
    public boolean connect(String address){
        return bluetoothCore.connect(address);
    }
    public boolean checkPassword(){
        return bluetoothCore.checkPassword();
    }
    public void setSwaggerState(SwaggerBean object){
        bluetoothCore.setSwaggerState(object);
    }
    public void light(boolean state, SwaggerBean object, int mode){
        // Example: light(true, bean, 2) sets the bean's light flag and passes the bean to
        // setButton, while light(true, bean, 0) calls core.light(true, 0) and leaves the bean
        // alone. The bean is only touched when mode is 2.
        if(mode==2){
            object.setLight(state);
            // The whole bean goes to setButton, so fields set on it earlier are passed along with
            // this change.
            bluetoothCore.setButton(object);
        }else {
            bluetoothCore.light(state, mode);
        }
    }
    public void zeroStart(boolean state, SwaggerBean object, int mode){
        if(mode==2){
            object.setSlideGO(state);
            bluetoothCore.setButton(object);
        }else {
            bluetoothCore.zeroStart(state, mode);
        }
    }
    public void autoCriuse(boolean state, SwaggerBean object, int mode){
        if(mode==2){
            object.setAutoCriuse(state);
            bluetoothCore.setButton(object);
        }else{
            bluetoothCore.autoCriuse(state, mode);
        }
    }
    /**
     * The time value is passed on without any range check, in both branches.
     */
    public void setCloseTime(int time, SwaggerBean object, int mode){
        if(mode==2){
            object.setCloseTime(time);
            bluetoothCore.setButton(object);
        }else{
            bluetoothCore.setCloseTime(time, mode);
        }
    }
    /**
     * gearIndex is not validated here and reaches the bean or the core as given.
     */
    public void gear(int gearIndex, SwaggerBean object, int mode){
        if(mode==2){
            object.setGear(gearIndex);
            bluetoothCore.setButton(object);
        }else{
            bluetoothCore.gear(gearIndex, mode);
        }
    }
    public void wheelLock(boolean status, SwaggerBean object, int mode){
        if(mode==2){
            object.setWheelLock(status);
            bluetoothCore.setButton(object);
        }else{
            bluetoothCore.wheelLock(status, mode);
        }
    }
    public void setUnit(boolean status, SwaggerBean object, int mode){
        if(mode==2){
            object.setUnit(status);
            bluetoothCore.setButton(object);
        }else{
            bluetoothCore.setUnit(status, mode);
        }
    }
    /**
     * Turn on/off power
     * @param switcher the value is 1 or 0, it means turn on or turn off.
     */
    public void ping(int switcher){
        // Values other than 1 or 0 are not rejected here; they reach the core unchanged.
        bluetoothCore.ping(switcher);
    }

    /**
     * reset display setting
     * @param resetType the value is 0,1,2.
     */
    public void resetDevice(int resetType){
        // This forwards to the core's reset method, and resetType is not checked against the
        // documented range.
        bluetoothCore.reset(resetType);
    }


}
