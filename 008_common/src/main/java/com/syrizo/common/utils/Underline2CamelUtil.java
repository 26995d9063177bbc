/*
 * Turns a camelCase name into a lower-case underscore name, one character at a time; the argument
 * must not be null.
 */
package com.syrizo.common.utils;

public class Underline2CamelUtil {

    private Underline2CamelUtil() {
    }

    /**
     * userName gives user_name.
     */
    public static String camel2Underline(String camel) {
        StringBuilder sb = new StringBuilder();
        for (char c : camel.toCharArray()) {
            if (Character.isUpperCase(c)) {
                // No underscore goes before a leading capital, so UserName gives user_name. Each
                // capital of an acronym splits on its own, so userID gives user_i_d.
                if (sb.length() > 0) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
