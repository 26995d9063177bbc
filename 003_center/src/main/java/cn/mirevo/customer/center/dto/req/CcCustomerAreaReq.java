/*
 * Dashboard map query that adds an order-time window to the fields inherited from BaseReq.
 */
package cn.mirevo.customer.center.dto.req;

import com.google.common.base.Preconditions;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 大屏地图：时间范围内付费客户的地区分布
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CcCustomerAreaReq extends BaseReq {

    /**
     * 下单时间起
     */
    private Date startTime;

    /**
     * 下单时间止
     */
    private Date endTime;

    /**
     * Throws IllegalArgumentException when bizId is missing.
     */
    public void validateParam() {
        // Only bizId is checked; startTime and endTime may be null or in the wrong order.
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
    }
}
