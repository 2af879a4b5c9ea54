/*
 * Copies an object into a new instance of another class by serializing it to JSON with fastjson
 * and parsing it back.
 */
package com.base.util;

import com.alibaba.fastjson.JSONObject;

public class CopyBeanUtil {

    public static <T> T copyBean(Object object, Class<T> clazz) {
        return JSONObject.parseObject(JSONObject.toJSONString(object), clazz);
    }
}
