/*
 * Binds the reply of an idempotent customer insert: the top-level code and message, and data
 * holding just the customer's code.
 */
package cn.mirevo.customer.center.dto.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 用友新增客户（幂等）的响应：data.code 是用友客户编码
 */
@Data
public class YonbipNewInsertResp implements Serializable {

    @JsonProperty("code")
    private String code;

    @JsonProperty("message")
    private String message;

    @JsonProperty("data")
    private CustomerData data;

    @Data
    public static class CustomerData implements Serializable {

        @JsonProperty("code")
        private String code;
    }
}
