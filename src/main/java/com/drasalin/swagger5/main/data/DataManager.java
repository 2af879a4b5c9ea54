package com.drasalin.swagger5.main.data;

import com.alibaba.fastjson.JSONObject;
import com.drasalin.swagger5.bean.SwaggerBean;

public class DataManager {
    // Builds a storage key from the hash codes of the parts, each followed by a comma
    static String getRedisKey(String... params) {
        String key = "";
        for (String param : params) {
            key += param.hashCode() + ",";
        }
        return key;
    }

    public static void saveDeviceSate(SwaggerBean mDeviceStateBean) {
        SharedPreferencesUtil.saveString(getRedisKey("deviceState"), JSONObject.toJSONString(mDeviceStateBean));
    }

    public static SwaggerBean getDeviceSate() {
        // The "{}" default makes a first read return an empty SwaggerBean rather than null.
        String result = SharedPreferencesUtil.getString(getRedisKey("deviceState"), "{}");
        return JSONObject.parseObject(result, SwaggerBean.class);
    }
}
