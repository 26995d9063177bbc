package com.syrizo.common.errorcode;

/**
 * Error codes shared by services; the code goes into an error ApiResult.
 */
public enum CommonErrorCode {

    PARAM_ERROR(400, "参数错误"),
    BUSINESS_ERROR(500, "业务异常"),
    SYSTEM_ERROR(501, "系统异常");

    private final int code;

    private final String message;

    CommonErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
