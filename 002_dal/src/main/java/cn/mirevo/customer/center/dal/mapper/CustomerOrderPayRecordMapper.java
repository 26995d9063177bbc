package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.annotations.MapF2F;
import cn.mirevo.customer.center.dal.dto.OrderPayRecordDto;
import cn.mirevo.customer.center.dal.dto.OrderPayRecordStatisticDto;
import cn.mirevo.customer.center.dal.dto.OrderSkuDepPayRecordStatisticDto;
import cn.mirevo.customer.center.dal.dto.OrderSkuDepPayRecordStatisticParam;
import cn.mirevo.customer.center.dal.dto.QueryOrderPayRecordDto;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * 客户订单支付流水 Mapper
 */
public interface CustomerOrderPayRecordMapper extends BaseMapper<CustomerOrderPayRecord> {

    /**
     * 按 num 更新同步用友收款单的请求、响应、状态
     */
    void updateYyInfoByNum(@Param("yyCollectionSaveReq") String yyCollectionSaveReq,
                           @Param("yyCollectionSaveResp") String yyCollectionSaveResp,
                           @Param("syncYyStatus") Integer syncYyStatus,
                           @Param("num") String num);

    /**
     * Takes no bizId, so the order numbers alone select the rows.
     */
    List<CustomerOrderPayRecord> selectByOrderNos(@Param("orderNos") Collection<String> orderNos);

    List<CustomerOrderPayRecord> queryOrderPayRecord(@Param("bizId") Long bizId, @Param("orderNos") List<String> orderNos);

    /**
     * 按订单归属人统计时间范围内已支付的金额；amount 不为空时只统计实付不少于它的订单
     */
    @MapF2F
    Map<Long, Long> countPayAmount(@Param("bizId") Long bizId, @Param("startTime") Date startTime,
                                   @Param("endTime") Date endTime, @Param("userIds") Set<Long> userIds,
                                   @Param("amount") Long amount);

    /**
     * 按订单归属人统计时间范围内已退款的金额
     */
    @MapF2F
    Map<Long, Long> countDiscountAmount(@Param("bizId") Long bizId, @Param("startTime") Date startTime,
                                        @Param("endTime") Date endTime, @Param("userIds") Collection<Long> userIds);

    /**
     * Takes no bizId, so the order number alone selects the rows.
     */
    void logicDelByOrderNo(@Param("orderNo") String orderNo);

    /**
     * 订单第一条非空的收款单请求
     */
    String selectCollectionSaveReqByOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo);

    List<CustomerOrderPayRecord> selectByNums(@Param("nums") Collection<String> nums);

    /**
     * totalPayAmount: the paid amount of the pay records matching the filters.
     */
    OrderPayRecordStatisticDto queryOrderyPayRecordPayAmountStatistic(QueryOrderPayRecordDto query);

    /**
     * totalOrderAmount and totalRemainAmount over the orders of the pay records matching the
     * filters, each order counted once.
     */
    OrderPayRecordStatisticDto queryOrderyPayRecordTotalAmountStatistic(QueryOrderPayRecordDto query);

    int queryOrderyPayRecordCount(QueryOrderPayRecordDto query);

    /**
     * One page of the pay records matching the filters, with their order's fields, the latest paid
     * first.
     */
    List<OrderPayRecordDto> queryOrderyPayRecordList(QueryOrderPayRecordDto query);

    /**
     * Paid records per SKU and order department (null when the order has none): amounts and the
     * number of orders.
     */
    List<OrderSkuDepPayRecordStatisticDto> queryOrderSkuDepPayRecordStatistic(OrderSkuDepPayRecordStatisticParam param);

    /**
     * Takes no bizId, so the request ids alone select the rows.
     */
    List<CustomerOrderPayRecord> queryPayRecordsByRequestIds(@Param("requestIds") List<String> requestIds);

    /**
     * Takes no bizId, so the request id alone selects the rows.
     */
    void updateAmountByRequestId(@Param("requestId") String requestId, @Param("realPayAmount") Long realPayAmount);
}
