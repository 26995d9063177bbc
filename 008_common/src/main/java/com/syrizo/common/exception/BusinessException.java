/*
 * Unchecked exception that pairs a CommonErrorCode with a message, available through getErrorCode.
 */
package com.syrizo.common.exception;

import com.syrizo.common.errorcode.CommonErrorCode;

/**
 * Unchecked business failure carrying its error code.
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final CommonErrorCode errorCode;

    /**
     * Takes the code's own message, so BusinessException(PARAM_ERROR) carries "参数错误".
     */
    public BusinessException(CommonErrorCode errorCode) {
        this(errorCode, errorCode.getMessage());
    }

    public BusinessException(CommonErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CommonErrorCode getErrorCode() {
        return errorCode;
    }
}
