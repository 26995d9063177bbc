package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.dto.QueryRefundOrderDto;
import cn.mirevo.customer.center.dal.entity.CustomerRefundOrder;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 客户订单退款单 Mapper
 */
public interface CustomerRefundOrderMapper extends BaseMapper<CustomerRefundOrder> {

    /**
     * Takes no bizId, so the order numbers alone select the rows.
     */
    List<CustomerRefundOrder> selectByOrderNos(@Param("orderNos") Collection<String> orderNos);

    void updateSyncYyStatusById(@Param("id") Long id, @Param("syncYyStatus") Integer syncYyStatus);

    int queryRefundCountByOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo);

    List<CustomerRefundOrder> getByOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo);

    /**
     * status 为空时不按状态过滤
     */
    List<CustomerRefundOrder> queryCustomerRefundOrderList(@Param("orderNos") List<String> orderNos, @Param("status") Integer status);

    List<CustomerRefundOrder> selectByNums(@Param("nums") Collection<String> nums);

    /**
     * The num of the order's latest refund still waiting or under way (status WAIT_REFUND or
     * REFUNDING), or null.
     */
    String queryRunningRefundByOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo);

    /**
     * The refunds matching the filters (the back-office list); countable with queryOrderCount.
     */
    int queryOrderCount(QueryRefundOrderDto query);

    /**
     * One page of the refunds matching the filters, the newest first.
     */
    List<CustomerRefundOrder> queryOrderList(QueryRefundOrderDto query);

    /**
     * Sum of the refund amounts matching the filters; null when none match.
     */
    Long queryOrderRefundAmount(QueryRefundOrderDto query);

    /**
     * As queryOrderRefundAmount, over the refunds whose approval succeeded.
     */
    Long queryOrderApprovalSuccessAmount(QueryRefundOrderDto query);

    /**
     * As queryOrderRefundAmount, over the refunds that were refunded.
     */
    Long queryOrderRefundSuccessAmount(QueryRefundOrderDto query);

    /**
     * The latest refund with this refund number, or null.
     */
    CustomerRefundOrder queryByRefundNo(@Param("bizId") Long bizId, @Param("refundNo") String refundNo);

    /**
     * Takes no bizId, so the refund numbers alone select the rows.
     */
    List<CustomerRefundOrder> selectByRefundNosAndStatus(@Param("refundNos") List<String> refundNos, @Param("status") Integer status);
}
