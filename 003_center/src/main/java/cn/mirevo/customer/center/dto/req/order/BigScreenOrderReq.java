package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.dto.req.QueryOrderListReq;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * 大屏订单查询：已支付订单列表与金额统计
 */
@Data
public class BigScreenOrderReq implements Serializable {

    private Long bizId;

    /**
     * 订单归属人 userId（前端以字符串传入）
     */
    private List<String> userIds;

    /**
     * 下单时间起
     */
    private Date startTime;

    /**
     * 下单时间止
     */
    private Date endTime;

    private PageDto pageDto;

    /**
     * 实付金额下限（分）
     */
    private Long paidAmountStart;

    private Boolean isSystemAdmin;

    private List<Long> excludeBizIds;

    /**
     * userIds as numbers; blank entries are skipped. Null when userIds is null.
     */
    public List<Long> getUserIdLongs() {
        if (userIds == null) {
            return null;
        }
        List<Long> result = new ArrayList<>();
        for (String userId : userIds) {
            if (StringUtils.isNotBlank(userId)) {
                result.add(Long.valueOf(userId.trim()));
            }
        }
        return result;
    }

    /**
     * Throws IllegalArgumentException when bizId is missing.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
    }

    /**
     * The order-list filters of this request: business, owners, order time and paid amount.
     */
    public QueryOrderListReq convertToOrderListReq() {
        QueryOrderListReq req = new QueryOrderListReq();
        req.setBizId(bizId);
        req.setUserIds(getUserIdLongs());
        req.setOrderTimeStart(startTime);
        req.setOrderTimeEnd(endTime);
        req.setPaidAmountStart(paidAmountStart);
        return req;
    }
}
