/*
 * Serializes objects to JSON text with fastjson using one of two fixed feature sets, and reads
 * single values out of a JSONObject. Every read failure, including a missing key, becomes a
 * BusinessException carrying PARAM_ERROR.
 */
package com.syrizo.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

/**
 * json工具
 */
public class JsonUtil {

    /**
     * 标准格式化Feature：输出null值、空列表、日期格式化、非字符串key转字符串、关闭循环引用检测
     */
    public static final SerializerFeature[] STANDARD_FEATURE = {
            SerializerFeature.WriteMapNullValue,
            SerializerFeature.WriteNullListAsEmpty,
            SerializerFeature.WriteDateUseDateFormat,
            SerializerFeature.WriteNonStringKeyAsString,
            SerializerFeature.DisableCircularReferenceDetect};

    /**
     * Same features as STANDARD_FEATURE plus PrettyFormat, but without
     * DisableCircularReferenceDetect, so repeated references may be written as fastjson $ref
     * entries.
     */
    public static final SerializerFeature[] STANDARD_PRETTY_FEATURE = {
            SerializerFeature.WriteMapNullValue,
            SerializerFeature.WriteNullListAsEmpty,
            SerializerFeature.WriteDateUseDateFormat,
            SerializerFeature.WriteNonStringKeyAsString,
            SerializerFeature.PrettyFormat
    };

    public static String toStr(Object object) {
        return JSON.toJSONString(object, STANDARD_FEATURE);
    }

    public static String toStrPretty(Object object) {
        return JSON.toJSONString(object, STANDARD_PRETTY_FEATURE);
    }

    public static String getStringValue(String key , JSONObject json) {
        try {
            // A missing key makes get return null, and toString then throws; that exception, like
            // any other here, becomes the BusinessException.
            return json.get(key).toString();
        }catch (Exception e){
            throw new BusinessException(CommonErrorCode.PARAM_ERROR,"传入参数异常");
        }
    }

    public static Long getLongValue(String key , JSONObject json) {
        try {
            // Text such as "3.0" or "12a" fails Long.valueOf and is reported as PARAM_ERROR.
            return Long.valueOf(json.get(key).toString());
        }catch (Exception e){
            throw new BusinessException(CommonErrorCode.PARAM_ERROR,"传入参数异常");
        }

    }

    public static Integer getIntegerValue(String key , JSONObject json) {
        try {
            return Integer.valueOf(json.get(key).toString());
        }catch (Exception e){
            throw new BusinessException(CommonErrorCode.PARAM_ERROR,"传入参数异常");
        }
    }


}
