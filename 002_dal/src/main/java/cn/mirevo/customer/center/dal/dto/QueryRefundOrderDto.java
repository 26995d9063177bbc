/*
 * Collects the filter and paging values for a refund order query, including ids, order numbers,
 * statuses, an amount range, name or mobile, and source; Lombok @Data generates its accessors.
 */
package cn.mirevo.customer.center.dal.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.Data;

import java.util.List;

@Data
public class QueryRefundOrderDto {

    private Long bizId;

    private String refundOrderNum;

    private String refundNo;

    private String orderNo;

    private String skuName;

    private Integer refundStatus;

    /**
     * Takes several inner statuses at once, unlike the single-valued refundStatus.
     */
    private List<Integer> innerStatusList;

    private Integer auditStatus;

    /**
     * Start of the refund amount range that refundAmountEnd closes.
     */
    private Long refundAmountStart;

    private Long refundAmountEnd;

    private String nameOrMobile;

    private String source;

    private PageDto pageDto;

    private Boolean isSystemAdmin;

    private List<Long> excludeBizIds;

    /**
     * 同步运营平台状态
     */
    private Integer syncYyStatus;
}
