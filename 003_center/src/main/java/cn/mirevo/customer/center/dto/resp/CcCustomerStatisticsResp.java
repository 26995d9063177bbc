/*
 * Serializable response carrying per-area customer counts and rate values. Lombok @Data generates
 * its accessors, equals, hashCode and toString.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class CcCustomerStatisticsResp implements Serializable {
    private static final long serialVersionUID = 7486933528951976080L;
    private Long bizId;
    /**
     * 区域名称
     */
    private String areaName;
    /**
     * 区域编码
     */
    private String areaCode;

    /**
     * A boxed Long, so it is null until set rather than zero.
     */
    private Long customerCount;
    /**
     * 添加微信客户数量
     */
    private Long addWechatCount;
    /**
     * 添加微信客户占比
     */
    private String addWechatRate;
    /**
     * 全部
     */
    private String totalRate;
}
