/*
 * Wraps a controller body so that any exception becomes an error ApiResult instead of propagating.
 * Callers pass a ControllerHandler lambda and a description that appears in the log lines.
 */
package com.syrizo.common.utils;

import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerUtils {
    private static final Logger log = LoggerFactory.getLogger(ControllerUtils.class);

    /**
     * Catch clauses are tried in order, so the specific types come before the Exception fallback.
     * Business and argument errors log at info and keep their message; anything else logs at error
     * and returns the generic BUSINESS_ERROR without the message.
     */
    public static ApiResult handler(ControllerHandler handler, String desc) {
        try {
            return handler.handler();
        } catch (BusinessException e) {
            e.printStackTrace();
            log.info("{} error:{}", desc, e.getMessage());
            return ApiResultUtils.error(e.getErrorCode(), e.getMessage());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            log.info("{} error:{}", desc, e.getMessage());
            return ApiResultUtils.error(CommonErrorCode.PARAM_ERROR, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("{} error:{}", desc, e.getMessage());
            return ApiResultUtils.error(CommonErrorCode.BUSINESS_ERROR);
        }
    }


    /**
     * A functional interface, so a lambda body may throw checked exceptions into handler.
     */
    public interface ControllerHandler {
        ApiResult handler() throws Exception;
    }
}
