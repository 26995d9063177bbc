package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.ApprovalReq;
import cn.mirevo.customer.center.dto.req.PushRefund2YyReq;
import cn.mirevo.customer.center.dto.req.QueryRefundOrderListReq;
import cn.mirevo.customer.center.dto.req.order.RefundOrderReq;
import cn.mirevo.customer.center.dto.resp.PageRefundOrderListResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderInfo;
import cn.mirevo.customer.center.dto.resp.RefundOrderListResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderTotalResp;

import java.util.List;

/**
 * 退款申请、审批与退款单查询
 */
public interface CcCustomerRefundOrderService {

    /**
     * 申请退款：保存退款单、转账账户与审批记录，并通知审批人
     *
     * @return 退款单 num
     */
    String refundOrder(RefundOrderReq req);

    /**
     * 修改退款单并重新提交审批
     */
    void updateRefundOrder(RefundOrderReq req);

    /**
     * 被驳回的退款单重新发起审批
     */
    void approvalAgain(RefundOrderReq req);

    /**
     * 订单进行中的退款单 num，没有时为空
     */
    String queryRefundByOrderNo(Long bizId, String orderNo);

    /**
     * 订单的退款单；refundOrderNum 不为空时只查这一张
     */
    List<RefundOrderResp> queryRefundOrder(Long bizId, String orderNo, String refundOrderNum);

    /**
     * 审批人通过或驳回退款单
     */
    void updateRefundOrderSpStatus(Long bizId, Long approvalUser, String refundOrderNum, Integer spStatus, String remark);

    /**
     * 退款单概要，找不到时为空
     */
    RefundOrderInfo getRefundInfoByRefundNum(Long bizId, String refundNum);

    /**
     * 转账失败后修改转账账户并重新发起转账
     */
    void transfer(RefundOrderReq req);

    /**
     * 后台退款单列表
     */
    PageRefundOrderListResp refundOrderList(QueryRefundOrderListReq params);

    /**
     * 后台退款单合计
     */
    RefundOrderTotalResp refundOrderTotal(QueryRefundOrderListReq params);

    /**
     * 审批人待审批的退款单
     */
    List<RefundOrderListResp> getNeedApprovalRefundOrder(ApprovalReq req);

    /**
     * 记录退款失败原因
     */
    void setRefundRecord(RefundOrderReq req);

    /**
     * 已退款的退款单同步到用友
     */
    void syncRefund2Yy(PushRefund2YyReq req);
}
