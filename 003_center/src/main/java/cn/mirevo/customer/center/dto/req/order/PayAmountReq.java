/*
 * Request to total the owners' paid amounts over an order-time window. validate rejects a missing
 * business or a missing time bound with PARAM_ERROR.
 */
package cn.mirevo.customer.center.dto.req.order;

import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import lombok.Data;

/**
 * 按下单时间统计归属人实付金额的请求
 */
@Data
public class PayAmountReq implements Serializable {

    private Long bizId;

    /**
     * 下单开始时间
     */
    private Date startTime;

    /**
     * 下单结束时间
     */
    private Date endTime;

    /**
     * 归属用户ids；含 -1 时同时统计没有归属用户的订单
     */
    private Collection<Long> userIds;

    /**
     * bizId is checked first, so a request missing both bizId and the times fails with the bizId
     * message. userIds is not checked, and neither is whether startTime comes before endTime.
     */
    public void validate() {
        if (Objects.isNull(bizId)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "bizId 为空");
        }
        if (Objects.isNull(startTime) || Objects.isNull(endTime)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "时间范围为空");
        }
    }
}
