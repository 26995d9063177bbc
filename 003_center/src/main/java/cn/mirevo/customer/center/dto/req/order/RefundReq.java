/*
 * Holds the filters for a refund query: an order business id, a creation time window, a set of
 * owning user ids and an amount. The class has only plain accessors and does not override equals
 * or hashCode, so two instances are equal only when they are the same object. Nothing checks that
 * startTime is before endTime or that any field is set.
 */
package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class RefundReq implements Serializable {

    /**
     * 订单业务id
     */
    private Long bizId;

    /**
     * 创建开始时间
     */
    private Date startTime;

    /**
     * 创建结束时间
     */
    private Date endTime;

    /**
     * 归属用户ids
     */
    private Set<Long> userIds;

    /**
     * 退款金额
     */
    private Long amount;

    public void setBizId(final Long bizId) {
        this.bizId = bizId;
    }

    public void setStartTime(final Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(final Date endTime) {
        this.endTime = endTime;
    }

    /**
     * The caller's set is stored by reference, not copied, so later changes to it show through the
     * getter; the two Date setters do the same with mutable Dates.
     */
    public void setUserIds(final Set<Long> userIds) {
        this.userIds = userIds;
    }

    public void setAmount(final Long amount) {
        this.amount = amount;
    }

    public Long getBizId() {
        return this.bizId;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    public Set<Long> getUserIds() {
        return this.userIds;
    }

    public Long getAmount() {
        return this.amount;
    }
}
