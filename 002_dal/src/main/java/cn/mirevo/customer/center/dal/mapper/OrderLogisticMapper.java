package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.OrderLogistic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Param;

/**
 * order_logistic: shared table.
 */
public interface OrderLogisticMapper extends BaseMapper<OrderLogistic> {

    /**
     * Inserts the row, or overwrites the row with the same id.
     */
    int insertOrUpdate(@Param("item") OrderLogistic item);
}
