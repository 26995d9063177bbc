/*
 * Builds ApiResult answers: buildApiResult sets the success code (0, as CommonUtilsTest expects)
 * with data and no message, and both error forms set the error code and a message but no data. The
 * one-argument error form takes its message from the error code.
 */
package com.syrizo.common.utils;

import com.syrizo.common.errorcode.CommonErrorCode;

public class ApiResultUtils {

    private ApiResultUtils() {
    }

    public static ApiResult buildApiResult(Object data) {
        ApiResult result = new ApiResult();
        result.setCode(ApiStatus.success.value);
        result.setData(data);
        return result;
    }

    public static ApiResult error(CommonErrorCode errorCode, String msg) {
        ApiResult result = new ApiResult();
        result.setCode(errorCode.getCode());
        result.setMsg(msg);
        return result;
    }

    public static ApiResult error(CommonErrorCode errorCode) {
        return error(errorCode, errorCode.getMessage());
    }
}
