/*
 * Totals for a set of refund orders: the order count, three summed amounts and a map from user id
 * to order count. The getters and setters hand over references directly, so the map held here is
 * the caller's map and not a copy. equals, hashCode and toString all read through the getters in
 * the same fixed field order.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Map;

/**
 * Totals over refund orders: a count, summed amounts and per-user counts. Nothing here sets
 * defaults, so each field stays null until set.
 */
public class RefundOrderTotalResp implements Serializable {

    /**
     * 订单总数
     */
    private Integer orderTotal;

    /**
     * 退款总金额
     */
    private Long refundTotal;

    /**
     * 审批通过的退款金额
     */
    private Long approvalSuccessTotal;

    /**
     * 已退款的退款金额
     */
    private Long refundSuccessTotal;

    /**
     * 每个用户的订单数
     */
    private Map<Long, Integer> userOrderCount;

    public Integer getOrderTotal() {
        return this.orderTotal;
    }

    public Long getRefundTotal() {
        return this.refundTotal;
    }

    public Long getApprovalSuccessTotal() {
        return this.approvalSuccessTotal;
    }

    public Long getRefundSuccessTotal() {
        return this.refundSuccessTotal;
    }

    /**
     * Returns the stored map itself, so any change a caller makes to it alters this response and
     * its hash.
     */
    public Map<Long, Integer> getUserOrderCount() {
        return this.userOrderCount;
    }

    public void setOrderTotal(final Integer orderTotal) {
        this.orderTotal = orderTotal;
    }

    public void setRefundTotal(final Long refundTotal) {
        this.refundTotal = refundTotal;
    }

    public void setApprovalSuccessTotal(final Long approvalSuccessTotal) {
        this.approvalSuccessTotal = approvalSuccessTotal;
    }

    public void setRefundSuccessTotal(final Long refundSuccessTotal) {
        this.refundSuccessTotal = refundSuccessTotal;
    }

    /**
     * Keeps the caller's map reference; changing that map after the call changes this object.
     */
    public void setUserOrderCount(final Map<Long, Integer> userOrderCount) {
        this.userOrderCount = userOrderCount;
    }

    /**
     * Equal when all fields match. The map compares by entries, so iteration order does not
     * matter, and an empty map does not equal null.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RefundOrderTotalResp)) {
            return false;
        }
        final RefundOrderTotalResp other = (RefundOrderTotalResp) o;
        // Asking the other object's canEqual keeps equality symmetric: a subclass that narrows
        // canEqual is then unequal to this class in both directions.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$orderTotal = this.getOrderTotal();
        final Object other$orderTotal = other.getOrderTotal();
        // The scalar fields compare by value, and a field matches only when both sides are null or
        // both hold equal values.
        if (this$orderTotal == null ? other$orderTotal != null : !this$orderTotal.equals(other$orderTotal)) {
            return false;
        }
        final Object this$refundTotal = this.getRefundTotal();
        final Object other$refundTotal = other.getRefundTotal();
        if (this$refundTotal == null ? other$refundTotal != null : !this$refundTotal.equals(other$refundTotal)) {
            return false;
        }
        final Object this$approvalSuccessTotal = this.getApprovalSuccessTotal();
        final Object other$approvalSuccessTotal = other.getApprovalSuccessTotal();
        if (this$approvalSuccessTotal == null ? other$approvalSuccessTotal != null : !this$approvalSuccessTotal.equals(other$approvalSuccessTotal)) {
            return false;
        }
        final Object this$refundSuccessTotal = this.getRefundSuccessTotal();
        final Object other$refundSuccessTotal = other.getRefundSuccessTotal();
        if (this$refundSuccessTotal == null ? other$refundSuccessTotal != null : !this$refundSuccessTotal.equals(other$refundSuccessTotal)) {
            return false;
        }
        final Object this$userOrderCount = this.getUserOrderCount();
        final Object other$userOrderCount = other.getUserOrderCount();
        // Map.equals needs the same key set and, for each key, equal counts compared by Integer
        // value.
        if (this$userOrderCount == null ? other$userOrderCount != null : !this$userOrderCount.equals(other$userOrderCount)) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses that add fields should override this to accept only their own type, or equality
     * stops being symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RefundOrderTotalResp;
    }

    /**
     * Combines orderTotal, refundTotal, approvalSuccessTotal, refundSuccessTotal and userOrderCount
     * in that order, with null counted as 43.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $orderTotal = this.getOrderTotal();
        // With every field null the result goes 1, 102, 6061, 357642, 21100921, then 1244954382;
        // large field hashes make the int wrap around silently, which still gives a valid hash.
        result = result * PRIME + ($orderTotal == null ? 43 : $orderTotal.hashCode());
        final Object $refundTotal = this.getRefundTotal();
        result = result * PRIME + ($refundTotal == null ? 43 : $refundTotal.hashCode());
        final Object $approvalSuccessTotal = this.getApprovalSuccessTotal();
        result = result * PRIME + ($approvalSuccessTotal == null ? 43 : $approvalSuccessTotal.hashCode());
        final Object $refundSuccessTotal = this.getRefundSuccessTotal();
        result = result * PRIME + ($refundSuccessTotal == null ? 43 : $refundSuccessTotal.hashCode());
        final Object $userOrderCount = this.getUserOrderCount();
        // A map's hashCode is the sum of its entry hashes, so equal maps give the same value
        // whatever their internal order.
        result = result * PRIME + ($userOrderCount == null ? 43 : $userOrderCount.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The map prints through its own toString, so its key order follows the map type that was
        // set.
        return "RefundOrderTotalResp(orderTotal=" + this.getOrderTotal() + ", refundTotal=" + this.getRefundTotal()
                + ", approvalSuccessTotal=" + this.getApprovalSuccessTotal() + ", refundSuccessTotal=" + this.getRefundSuccessTotal()
                + ", userOrderCount=" + this.getUserOrderCount() + ")";
    }
}
