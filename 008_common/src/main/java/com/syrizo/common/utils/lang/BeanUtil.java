package com.syrizo.common.utils.lang;

import org.springframework.beans.BeanUtils;

public class BeanUtil {

    private BeanUtil() {
    }

    /**
     * A new target with the properties of the same name and type copied from source; null gives null.
     */
    public static <T> T convert(Object source, Class<T> targetClass) {
        if (source == null) {
            return null;
        }
        T target = BeanUtils.instantiateClass(targetClass);
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
