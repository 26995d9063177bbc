/*
 * Declares the MyBatis statements for customer orders, on top of the generic CustomerOrder CRUD
 * that MyBatis-Plus' BaseMapper provides. Methods use two argument styles: named @Param arguments,
 * most starting with bizId, or a single QueryOrderDto whose properties the statement reads
 * directly by name. Several list queries have a count twin that takes the same filters, such as
 * queryCustomerOrderList with queryCustomerOrderSize and selectCustomerOrderList with
 * selectCustomerOrderCount. A caller pages by fetching a slice and a total with identical
 * arguments. The @MapF2F and @MapF2L methods return maps instead of row lists.
 */
package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.annotations.MapF2F;
import cn.mirevo.customer.center.dal.annotations.MapF2L;
import cn.mirevo.customer.center.dal.dto.OrderAmount;
import cn.mirevo.customer.center.dal.dto.OrderStatisticResp;
import cn.mirevo.customer.center.dal.dto.QueryOrderDto;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 客户订单表 Mapper 接口
 * </p>
 */
public interface CustomerOrderMapper extends BaseMapper<CustomerOrder> {

    /**
     * Pass the same bizId, customerNums, isSystemAdmin and excludeBizIds to
     * queryCustomerOrderSize, or the total will not describe the rows this slice is cut from;
     * offset and limit are the only extra arguments.
     */
    List<CustomerOrder> queryCustomerOrderList(@Param("bizId") Long bizId, @Param("customerNums") List<String> customerNums
            , @Param("offset") Integer offset, @Param("limit") Integer limit
            , @Param("isSystemAdmin") Boolean isSystemAdmin
            , @Param("excludeBizIds") Collection<Long> excludeBizIds);

    Integer queryCustomerOrderSize(@Param("bizId") Long bizId, @Param("customerNums") List<String> customerNums
            , @Param("isSystemAdmin") Boolean isSystemAdmin
            , @Param("excludeBizIds") Collection<Long> excludeBizIds);

    /**
     * Returns the distinct owners (user ids) of the orders, not whole rows.
     */
    List<Long> queryCustomerOrderListByNum(@Param("bizId") Long bizId, @Param("customerNums") List<String> customerNums);

    /**
     * Single-row lookup: it returns null when no order matches and throws TooManyResultsException
     * if more than one does; selectByBizIdAndOrderNo takes the same two arguments.
     */
    CustomerOrder getByOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo);

    int selectByCustomerNumsCount(@Param("bizId") Long bizId, @Param("customerNums") Collection<String> customerNums);

    List<CustomerOrder> selectByCustomerNums(@Param("bizId") Long bizId, @Param("customerNums") Collection<String> customerNums, PageDto pageDto);

    /**
     * The order-time range comes as Long values, whereas countCustomers and
     * countPayAmountByOrderTime take Date bounds.
     */
    List<CustomerOrder> selectCustomerOrderList(@Param("bizId") Long bizId, @Param("userId") Long userId,
                                                  @Param("skuName") String skuName,
                                                  @Param("customerNums") List<String> customerNums,
                                                  @Param("orderTimeBegin") Long orderTimeBegin,
                                                  @Param("orderTimeEnd") Long orderTimeEnd,
                                                  @Param("pageDto") PageDto pageDto);

    int selectCustomerOrderCount(@Param("bizId") Long bizId, @Param("userId") Long userId,
                                 @Param("skuName") String skuName,
                                 @Param("customerNums") List<String> customerNums,
                                 @Param("orderTimeBegin") Long orderTimeBegin,
                                 @Param("orderTimeEnd") Long orderTimeEnd);

    /**
     * Shares the filters of selectOrderCustomerNums and, unlike selectCustomerOrderCount, has no
     * skuName.
     */
    int selectOrderCount(@Param("bizId") Long bizId, @Param("userId") Long userId,
                                 @Param("customerNums") List<String> customerNums,
                                 @Param("orderTimeBegin") Long orderTimeBegin,
                                 @Param("orderTimeEnd") Long orderTimeEnd);

    List<String> selectOrderCustomerNums(@Param("bizId") Long bizId, @Param("userId") Long userId,
                                         @Param("customerNums") List<String> customerNums,
                                         @Param("orderTimeBegin") Long orderTimeBegin,
                                         @Param("orderTimeEnd") Long orderTimeEnd);

    @MapF2L
    Map<Long, List<String>> countCustomers(@Param("bizId") Long bizId, @Param("userIds") Collection<Long> userIds, @Param("startTime") Date startTime,
                                           @Param("endTime") Date endTime, @Param("amount") Long amount, @Param("containNullUserId") Integer containNullUserId);

    /**
     * Each row arrives as a map from column label to value, so callers must use the keys and value
     * types that the statement produces.
     */
    List<Map<String, Object>> sumAmountByCustomerNum(@Param("bizId") Long bizId, @Param("userId") Long userId, @Param("customerNums") Collection<String> customerNums);

    /**
     * 通过用户id和串联用户过滤列表
     * @param bizId
     * @param userId
     * @param customerNums
     * @return
     */
    List<CustomerOrder> queryListByUserIdCustomerNums(@Param("bizId") Long bizId, @Param("userId") Long userId,
                                                      @Param("customerNums") Collection<String> customerNums);

    /**
     * With a single unannotated DTO argument, MyBatis exposes the QueryOrderDto's properties
     * directly to the statement; queryOrderCount takes the same object to get the matching total.
     */
    List<CustomerOrder> queryOrderList(QueryOrderDto queryOrder);

    int queryOrderCount(QueryOrderDto queryOrderDto);

    List<OrderStatisticResp> queryOrderCountList(QueryOrderDto queryOrderDto);

    int queryCustomerCount(QueryOrderDto queryOrderDto);

    @MapF2F
    Map<Long, Integer> queryOrderCountGroupByUserId(QueryOrderDto queryOrderDto);

    /**
     * Boxed Long: MyBatis returns null when the statement yields no row or a NULL value, so
     * unboxing it needs a check.
     */
    Long queryOrderPaidAmount(QueryOrderDto queryOrderDto);

    int querySourceUse(@Param("bizId") Long bizId, @Param("source") String source);

    /**
     * Returns void, so the caller gets no count of the orders updated.
     */
    void batchUpdateAllocUserDept(@Param("bizId") Long bizId, @Param("orderNos") Collection<String> orderNos, @Param("allocUserId") Long allocUserId
            , @Param("allocDeptId") Long allocDeptId);

    void updateCustomerNumByOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo, @Param("customerNum") String customerNum);

    List<String> queryCustomerNumsByOrder(QueryOrderDto queryOrderDto);

    List<CustomerOrder> queryOrderListByOrderNos(QueryOrderDto queryOrderDto);

    /**
     * One row per order day (dateTime as yyyy-MM-dd, the format of DateUtil.betweenDays): the paid
     * amount of that day's orders matching the filters.
     */
    List<OrderAmount> queryOrderAmountByOrderDate(QueryOrderDto queryOrderDto);

    /**
     * The distinct customers with a paid order matching the filters.
     */
    List<String> queryPaidCustomerNum(QueryOrderDto queryOrderDto);

    /**
     * 按用户统计时间范围内的订单支付金额
     * @param bizId
     * @param startTime
     * @param endTime
     * @param userIds
     * @param containNullUserId
     * @return
     */
    @MapF2F
    Map<Long, Long> countPayAmountByOrderTime(@Param("bizId") Long bizId, @Param("startTime") Date startTime,
                                              @Param("endTime") Date endTime, @Param("userIds") Collection<Long> userIds,
                                              @Param("containNullUserId") Integer containNullUserId);

    /**
     * 按照客户编码统计客户订单数量及金额
     * @param bizId 机构id
     * @param customerNums 客户编码集合
     * @return
     */
    List<OrderStatisticResp> queryOrderInfoByCustomerNum(@Param("bizId") Long bizId, @Param("customerNums") Collection<String> customerNums);

    /**
     * 通过客户编码获取客户订单信息（包括总金额，总单数,首次下单信息）
     * @param bizId
     * @param customerNums
     * @return
     */
    List<OrderStatisticResp> queryLatestOrderInfo(@Param("bizId") Long bizId, @Param("customerNums") Collection<String> customerNums);


    /**
     * 获取当前所有的有单客户的customerNum字段集合，不带去重
     * @param queryOrderDto
     * @return
     */
    List<String> queryAllOrderCustomers(QueryOrderDto queryOrderDto);

    /**
     * The earliest order of these customers, or null.
     */
    CustomerOrder queryFirstOrderByCustomerNums(@Param("bizId") Long bizId, @Param("customerNums") Collection<String> customerNums);

    List<CustomerOrder> selectOrderByTime(QueryOrderDto queryOrderDto);

    CustomerOrder selectByBizIdAndOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo);

    /**
     * Filters on orderNo alone, with no bizId, as queryBizIdByOrderNo and selectByOrderNos also
     * do.
     */
    void updateOrderContractSignStatus(@Param("orderNo") String orderNo, @Param("contractSignStatus") Integer contractSignStatus);

    /**
     * Maps an order number back to its bizId; it returns null when no order matches and throws
     * TooManyResultsException if several rows come back.
     */
    Long queryBizIdByOrderNo(@Param("orderNo") String orderNo);

    Long queryCustomerCodeByBizSchoolIdAndMobile(@Param("bizId") Long bizId, @Param("schoolId") Long schoolId, @Param("mobile") String mobile);

    /**
     * Single boxed value: it is null when the statement yields no row or a NULL maximum, so any
     * arithmetic on it must handle null first.
     */
    Long queryMaxCustomerCodeByBizSchoolId(@Param("bizId") Long bizId, @Param("schoolId") Long schoolId);

    /**
     * Keyed by primary id, not by bizId or order number.
     */
    void updateCustomerCodeById(@Param("id") Long id, @Param("customerCode") Long customerCode);

    List<CustomerOrder> selectByOrderNos(@Param("orderNos") Collection<String> orderNos);

    /**
     * Keyed by primary id alone, like updateCustomerCodeById.
     */
    void logicDelById(@Param("id") Long id);

    /**
     * 根据订单ID更新yy客户编码
     */
    void updateYyCustomerCodeById(@Param("id") Long id, @Param("yyCustomerCode") String yyCustomerCode);

    /**
     * 根据订单ID更新yy同步的请求、响应、状态
     */
    void updateYyInfoById(@Param("yyRevenueContractReq") String yyRevenueContractReq, 
                          @Param("yyRevenueContractResp") String yyRevenueContractResp, 
                          @Param("syncYyStatus") Integer syncYyStatus, 
                          @Param("id") Long id);

    /**
     * 客户号 -> 未删除订单数；没有订单的客户号不在结果里
     */
    @MapF2F
    Map<String, Integer> queryCustomerOrderSizeByCustomerNums(@Param("bizId") Long bizId, @Param("customerNums") List<String> customerNums);
}
