/*
 * Static helpers for trimming a leading character, filling a new object or copying a bean by
 * reflection, finding the number of days in a yyyyMM month, and reading declared field values by
 * position. Reflection and parse failures are rethrown as BusinessException, except where noted.
 */
package com.syrizo.common.utils;

import com.google.common.collect.Lists;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class UtilsFun {

    public static String substringWithNoneChar(String orignalString, char abandonChar) {
        if(StringUtils.isBlank(orignalString)) {
            return null;
        }
        // index stays 0 when every character equals abandonChar: ("000123", '0') gives "123", but
        // ("000", '0') returns "000" unchanged. Whitespace-only input returns null.
        int index = 0;
        for (int i = 0; i < orignalString.length(); i++) {
            if(orignalString.charAt(i) != abandonChar) {
                index = i;
                break;
            }
        }
        return orignalString.substring(index);
    }

    public static Object copyParamsToObj(Class clazz, Map<String,Object> map) {
        try {
            Field[] fields = clazz.getDeclaredFields(); // 获取字段列表
            // clazz needs an accessible no-argument constructor. Only its own declared fields are
            // filled, not inherited ones. A map value of the wrong type, or null for a primitive
            // field, throws and is reported as a parameter and entity type mismatch.
            Object obj = clazz.newInstance();
            /** 循环设置该类的每个字段 */
            for (Field field : fields) {
                field.setAccessible(true);//设置访问权限（因为访问类中的属性需要权限）
                String fieldName = field.getName();//获得字段名称
                if(map.keySet().contains(fieldName)){
                    field.set(obj,map.get(fieldName));
                }
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(CommonErrorCode.SYSTEM_ERROR, "参数类型与实体类型不对应");//参数类型与实体类型不对应
        }
    }

    public static Integer getMaxDayOfMonth(Integer month) {
        if(month != null){
            String strMonth=String.valueOf(month);
            // month is read as yyyyMM: 202402 becomes "2024-02", which gives 29. A value with
            // fewer than four digits makes substring throw, and that exception is not converted.
            String formatMoth=strMonth.substring(0,4)+"-"+strMonth.substring(4);
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM");
            sdf.setLenient(false);
            Date date = new Date();
            try {
                // Parsing is strict, so a month of 00 or 13, such as 202413, is a month error.
                date = sdf.parse(formatMoth);
            } catch (ParseException e) {
                throw new BusinessException(CommonErrorCode.PARAM_ERROR,"月份错误");//月份错误
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }else{
            return -1;
        }
    }

    public static Object copyProperties(Object dest, Object orig) {
        try {
            // BeanUtils takes the destination first. Any failure is replaced by a bare business
            // error without the cause. dest is returned so that calls can be chained.
            BeanUtils.copyProperties(dest, orig);
        } catch (Exception e) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        }
        return dest;
    }

    public static List<Object> getFieldListWithIndex(Object obj, Integer beginIndex, Integer endIndex) {
        Class clazz = obj.getClass();
        Field[] fields = clazz.getDeclaredFields();
        if (ArrayUtils.isEmpty(fields)) {
            return null;
        }
        List<Object> datas = Lists.newArrayList();
        /** 容错处理 */
        if(endIndex == null || endIndex > fields.length) {
            endIndex = fields.length;
        }
        if(beginIndex == null || beginIndex < 0) {
            beginIndex = 0;
        }
        // endIndex is exclusive and is clamped to the field count: for 4 fields, (1, 8) becomes
        // (1, 4) and returns the values of fields 1 to 3. beginIndex equal to the count returns an
        // empty list, and beyond it returns null. Field order follows getDeclaredFields, which the
        // JDK does not guarantee.
        if(endIndex < beginIndex || beginIndex > fields.length || endIndex < 0) {
            return null;
        }
        for (int i = beginIndex; i < endIndex; i++) {
            Field field = fields[i];
            field.setAccessible(true);//设置访问权限（因为访问类中的属性需要权限）
            try {
                datas.add(field.get(obj));
            } catch (Exception e) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
            }
        }
        return datas;
    }

    public static void main(String[] args) throws Exception {
        Person p = new Person();
        p.setName("aaa");
        p.setAge(18);
        p.setSex("男");
        p.setInterest("打球");
        List<Object> datas =getFieldListWithIndex(p, 1, 8);
        for (Object data : datas) {
            System.out.println(data);
        }
    }

}
