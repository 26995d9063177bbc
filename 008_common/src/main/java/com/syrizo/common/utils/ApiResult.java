package com.syrizo.common.utils;

import java.io.Serializable;

import lombok.Data;

/**
 * An HTTP answer: code 0 with data, or an error code with its message.
 */
@Data
public class ApiResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private long code;

    private String msg;

    private Object data;
}
