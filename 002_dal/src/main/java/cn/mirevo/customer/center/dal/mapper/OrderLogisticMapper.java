package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.OrderLogistic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * order_logistic: shared table.
 */
public interface OrderLogisticMapper extends BaseMapper<OrderLogistic> {

    /**
     * Inserts the row, or overwrites the row with the same id.
     */
    int insertOrUpdate(@Param("item") OrderLogistic item);

    /**
     * 订单的物流行（订单号、快递单号、快递公司名称）
     */
    List<OrderLogistic> queryOrderNo2TrackingNosMap(@Param("orderNos") Collection<String> orderNos);
}
