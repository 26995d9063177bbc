/*
 * A query key for batch lookups; Lombok @Data supplies accessors, value equality and toString.
 */
package cn.mirevo.customer.center.dal.dto;

import lombok.Data;

/**
 * 批量查询的一项：公众号 appId + openId，或企微 contactId
 */
@Data
public class AppIdOpenIdPair {

    private String appId;
    private String openId;
    private String contactId;
}
