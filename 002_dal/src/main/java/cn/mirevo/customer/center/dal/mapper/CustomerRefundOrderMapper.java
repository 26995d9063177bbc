package cn.mirevo.customer.center.dal.mapper;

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
}
