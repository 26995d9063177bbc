/*
 * Checks mainland mobile numbers; null and any string PHONE does not match in full give false.
 */
package cn.mirevo.customer.utils;

import java.util.regex.Pattern;

public class MobileUtils {

    /**
     * 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private MobileUtils() {

    }

    public static boolean isPhone(String mobile) {
        return mobile != null && PHONE.matcher(mobile).matches();
    }
}
