/*
 * Validates objects and names: checkNull rejects null values in fields marked with CheckNull, and
 * checkBizName accepts 1 to 20 Chinese characters or the dots . and ·, but not dots alone.
 */
package com.syrizo.common.utils;

import com.syrizo.common.annotation.CheckNull;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 检查空值
 *
 */
public class ValidateUtils {
    // 字段为空时的错误信息
    private static final String errorMsg = "%s信息为空";

    /**
     * Because matches() needs the whole string, this allows only 1 to 20 characters from '.', '·'
     * or U+4E00 to U+9FA5: "张三" passes and "Tom" fails.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[.·\\u4E00-\\u9FA5]{1,20}");

    private static final Pattern DOTS_ONLY_PATTERN = Pattern.compile("^[.·]{1,20}");


    /**
     * 检查 {@code CheckNull} 注解的字段
     * @param obj 实体类对象
     */
    public static void checkNull(Object obj) {
        Class<?> cls = obj.getClass();
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            CheckNull check = field.getDeclaredAnnotation(CheckNull.class);
            if(check != null) {
                String comment = check.comment();
                if(StringUtils.isBlank(comment)){
                    comment = field.getName();
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    // The first null annotated field throws, labeled by comment() or by the field
                    // name: a comment of 手机号 gives 手机号信息为空. Only the runtime class's own fields
                    // are checked.
                    if(value == null) {
                        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, String.format(errorMsg, comment));
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // A field that cannot be read by reflection is printed and skipped, so it
                    // passes the check.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 姓名格式校验
     * @param name
     */
    public static void checkBizName(String name) {
        Matcher matcher = NAME_PATTERN.matcher(name);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("学员姓名格式错误，要求格式：由汉字、符号(.·)组成，长度20个字符以内。");
        }
        // The second pattern rejects names made only of dots, such as "··", which pass the first.
        matcher = DOTS_ONLY_PATTERN.matcher(name);
        if (matcher.matches()) {
            throw new IllegalArgumentException("学员姓名格式错误，要求格式：由汉字、符号(.·)组成，长度20个字符以内。");
        }

    }
}
