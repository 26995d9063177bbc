/*
 * Serializable filter and paging bean for listing pay records, with Lombok-generated accessors and
 * no validation of its own.
 */
package cn.mirevo.customer.center.dto.req;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class QueryPayRecordListReq implements Serializable {

    /**
     * 开始时间
     */
    private Date payTimeStart;

    /**
     * 结束时间
     */
    private Date payTimeEnd;
    private Collection<Long> userIds;
    /**
     * Nothing here supplies a default, so this may stay null if the caller leaves it unset.
     */
    private PageDto pageDto;
    /**
     * 业务ID
     */
    private Long bizId;

    private Long nodeId;
    private Long userId;
    /**
     * paidAmountStart, declared below, is a primitive long, so it reads as 0 when unset and cannot
     * be null.
     */
    private String orderNo;
    /**
     * 支付金额
     */
    private long paidAmountStart;

    /**
     * 来源
     */
    private List<String> sources;

    /**
     * 渠道号
     */
    private String channelNum;

    /**
     * 学生属性
     */
    private Integer studentType;

    private String skuName;
}
