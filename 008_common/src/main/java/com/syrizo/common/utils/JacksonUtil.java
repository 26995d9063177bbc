/*
 * Converts between Java objects and JSON through one shared ObjectMapper, which is configured once
 * in its static initializer and is thread-safe from then on. Writing turns Jackson's failure into
 * a BusinessException with PARAM_ERROR and the Jackson message. The reading methods let
 * IOException reach the caller.
 */
package com.syrizo.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * JSON through Jackson; unknown properties are ignored when reading, a bean with no properties
 * writes as {}, and a null or blank string reads as null.
 */
public class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private JacksonUtil() {
    }

    public static String obj2Str(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, e.getMessage());
        }
    }

    public static <T> T str2Obj(String str, Class<T> clazz) throws IOException {
        // A blank or null string returns null before Jackson sees it, so "" gives null instead of
        // a parse error.
        return StringUtils.isBlank(str) ? null : MAPPER.readValue(str, clazz);
    }

    public static <T> List<T> str2List(String str, Class<T> clazz) throws IOException {
        // The collection type makes Jackson build each element as clazz; a bare List.class would
        // give maps instead.
        return MAPPER.readValue(str, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
    }

    public static Map<String, Object> toMap(Object obj) {
        return MAPPER.convertValue(obj, new TypeReference<Map<String, Object>>() {
        });
    }
}
