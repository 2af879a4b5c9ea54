/*
 * Holds one scooter's state as plain fields with getters and setters; Lombok's @ToString and
 * @EqualsAndHashCode generate toString, equals and hashCode from all fields, so two beans with
 * identical values compare equal, and changing a field also changes the hash of a bean stored in a
 * hash-based collection.
 */
package com.drasalin.swagger5.bean;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * file : 项目路径 com.drasalin.swagger5.bean
 * describe :滑板车类
 */
@ToString
@EqualsAndHashCode
public class SwaggerBean {
    /**
     * The name and mac have no default and stay null until they are set.
     */
    String bluetoothName;
    String mac;
    /**
     * All state fields are boxed types, so setters accept null, and unboxing a null result, as in
     * if (getLight()), throws NullPointerException.
     */
    Boolean light=false;//灯状态
    Integer speed = 0;//当前速度
    Integer power = 0;//电池电量
    Integer totalTrip = 0;//总公里（英里）
    Integer thisTrip = 0;//本次旅程距离
    /**
     * Starts at 1, so a new bean reports first gear rather than N.
     */
    Integer gear = 1;//档位： N 1 2 3
    Boolean autoCriuse = false;//自动巡航
    Boolean slideGO = false;//侧滑？滑之前
    Integer closeTime = 5;//自动关机
    Boolean wheelLock = false;//车轮锁定
    /**
     * Defaults to false, which per the note on this field means miles; set it to true for km.
     */
    Boolean unit = false;//单位km true (false:英里)

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Boolean getLight() {
        return light;
    }

    public void setLight(Boolean light) {
        this.light = light;
    }

    public Integer getSpeed() {
        return speed;
    }

    /**
     * Setters store values unchecked, so a negative speed or power is kept exactly as given.
     */
    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getPower() {
        return power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Integer getTotalTrip() {
        return totalTrip;
    }

    public void setTotalTrip(Integer totalTrip) {
        this.totalTrip = totalTrip;
    }

    public Integer getThisTrip() {
        return thisTrip;
    }

    public void setThisTrip(Integer thisTrip) {
        this.thisTrip = thisTrip;
    }

    public Integer getGear() {
        return gear;
    }

    public void setGear(Integer gear) {
        this.gear = gear;
    }

    public Boolean getAutoCriuse() {
        return autoCriuse;
    }

    public void setAutoCriuse(Boolean autoCriuse) {
        this.autoCriuse = autoCriuse;
    }

    public Boolean getSlideGO() {
        return slideGO;
    }

    public void setSlideGO(Boolean slideGO) {
        this.slideGO = slideGO;
    }

    public Integer getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Integer closeTime) {
        this.closeTime = closeTime;
    }

    public Boolean getWheelLock() {
        return wheelLock;
    }

    public void setWheelLock(Boolean wheelLock) {
        this.wheelLock = wheelLock;
    }

    public Boolean getUnit() {
        return unit;
    }

    public void setUnit(Boolean unit) {
        this.unit = unit;
    }
}
